<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<script type="text/javascript">
    /* the one-card popup (win) calls this after it set the card */
    function onCardSelected() {
        reqReload(document.forms['createOILForm']);
    }
</script>
<title><%= user.getTransText("Изменение лимита") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заявки на изменение лимита кошелька") %></h2>
<html:messages id="msg" message="true"><p class="message"><bean:write name="msg"/></p></html:messages>
<div class="error"><html:errors property="result"/></div>
<html:form action="/createOIL">
    <p><%= user.getTransText("Карта") %>:
    <% if (user.isPopupCardSelection()) { %>
        <html:hidden property="cardId"/>
        <span id="cardHolder"><bean:write name="createOILForm" property="cardId"/></span>
        <input type="button" value="<%= user.getTransText("Выбрать") %>"
               onclick="window.open('selectCard.do', 'selectCard', 'width=700,height=600,scrollbars=yes')"/>
    <% } else { %>
        <html:select property="cardId"
                onchange="reqFromHelper(this.form, 'srvOnCard.do?cardId=' + encodeURIComponent(this.value), ['serviceId', 'limitQuota', 'limitQtype', 'limitQkind'])">
            <html:options collection="cards" property="id" labelProperty="name"/>
        </html:select>
    <% } %>
        <span class="error"><html:errors property="cardId"/></span></p>
    <p><%= user.getTransText("Кошелек") %>:
        <html:select property="serviceId"
                onchange="reqFromHelper(this.form, 'srvOnCard.do?cardId=' + encodeURIComponent(this.form.cardId.value) + '&serviceId=' + encodeURIComponent(this.value), ['limitQuota', 'limitQtype', 'limitQkind'])">
            <html:options collection="servicesOnCard" property="id" labelProperty="name"/>
        </html:select>
        <span class="error"><html:errors property="serviceId"/></span></p>
    <p><%= user.getTransText("Текущий лимит") %>: <span id="limitQuota"><bean:write name="createOILForm" property="limitQuota"/></span>
        <span id="limitQtype"><bean:write name="createOILForm" property="limitQtype"/></span>
        <span id="limitQkind"><bean:write name="createOILForm" property="limitQkind"/></span></p>
    <p><%= user.getTransText("Новый лимит") %>: <html:text property="valueOIL"/>
        <span class="error"><html:errors property="valueOIL"/></span></p>
    <p><%= user.getTransText("Дата начала действия") %>: <c5:dropDate property="dateOILcb" simpleRendering="true" maxYear="1"/>
        <span class="error"><html:errors property="dateOILcb"/></span></p>
    <% if (user.getCanSendOCImm() == 0) { %>
    <p><html:checkbox property="sendOC"/> <%= user.getTransText("Отправить сразу") %></p>
    <% } %>
    <p><button type="submit" name="submit" value="1"><%= user.getTransText("Создать заявку") %></button></p>
</html:form>

<h3><%= user.getTransText("Заявки") %></h3>
<display:table name="sessionScope.reqsOILtoSend" id="reqOIL" decorator="com.cyrarex.pws.decorator.CreateOILDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="cardHolderName" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column property="serviceName" title="<%= user.getTransText(\"Кошелек\") %>"/>
    <display:column property="quota" title="<%= user.getTransText(\"Текущий лимит\") %>"/>
    <display:column property="amount" title="<%= user.getTransText(\"Новый лимит\") %>"/>
    <display:column property="date_begin" format="{0,date,dd.MM.yyyy}" title="<%= user.getTransText(\"Дата начала действия\") %>"/>
    <display:column property="date" format="{0,date,dd.MM.yyyy HH:mm:ss}" title="<%= user.getTransText(\"Дата\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>
<html:form action="/createOIL">
    <input type="hidden" name="sendAll" value="1"/>
    <p><button type="submit"><%= user.getTransText("Отправить все заявки") %></button></p>
</html:form>
</body>
</html>
