<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Онлайн лимиты") %></title>
</head>
<body onload="if (document.forms['createOnlLimitForm'].dailyLimit.value === '') onlLimitPurses(document.forms['createOnlLimitForm'])">
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заявки на изменение онлайн лимитов карты") %></h2>
<html:messages id="msg" message="true"><p class="message"><bean:write name="msg"/></p></html:messages>
<div class="error"><html:errors property="result"/></div>
<html:form action="/createOnlLimit">
    <input type="hidden" name="oper" value="create"/>
    <p><%= user.getTransText("Карта") %>:
        <html:select property="cardId" onchange="onlLimitPurses(this.form)">
            <html:options collection="cardList" property="value" labelProperty="label"/>
        </html:select>
        <span class="error"><html:errors property="cardId"/></span></p>
    <p><%= user.getTransText("Тип лимита") %>:
        <html:select property="typeLimitId" onchange="onlLimitPurses(this.form)">
            <html:options collection="typeLimitList" property="value" labelProperty="label"/>
        </html:select>
        <span class="error"><html:errors property="typeLimitId"/></span></p>
    <p><%= user.getTransText("Кошелек") %>:
        <html:select property="serviceId" onchange="onlLimitCurrent(this.form)">
            <html:options collection="serviceList" property="value" labelProperty="label"/>
        </html:select>
        <span class="error"><html:errors property="serviceId"/></span>
        <span id="pursesTotalList"></span></p>
    <p><%= user.getTransText("Суточный") %>: <html:text property="dailyLimit"/>
        <span class="error"><html:errors property="dailyLimit"/></span></p>
    <p><%= user.getTransText("Недельный") %>: <html:text property="weeklyLimit"/>
        <span class="error"><html:errors property="weeklyLimit"/></span></p>
    <p><%= user.getTransText("Месячный") %>: <html:text property="monthlyLimit"/>
        <span class="error"><html:errors property="monthlyLimit"/></span></p>
    <% if (user.getCanSendOCImm() == 0) { %>
    <p><html:checkbox property="sendOC"/> <%= user.getTransText("Отправить сразу") %></p>
    <% } %>
    <p><html:submit><%= user.getTransText("Создать заявку") %></html:submit></p>
</html:form>

<h3><%= user.getTransText("Заявки") %></h3>
<display:table name="sessionScope.createOnlLimitForm.requestOnlLimitCardList" id="reqOnlLim"
               decorator="com.cyrarex.pws.decorator.CreateOnlLimCardDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="typeLimit" title="<%= user.getTransText(\"Тип лимита\") %>"/>
    <display:column property="serviceName" title="<%= user.getTransText(\"Кошелек\") %>"/>
    <display:column property="dailyLimit" title="<%= user.getTransText(\"Суточный\") %>"/>
    <display:column property="weeklyLimit" title="<%= user.getTransText(\"Недельный\") %>"/>
    <display:column property="monthlyLimit" title="<%= user.getTransText(\"Месячный\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>
<p><a href="createOnlLimit.do?oper=send"><%= user.getTransText("Отправить все заявки") %></a></p>
</body>
</html>
