<%@ include file="common/taglibs.jspf" %><%@
 page import="java.util.List, java.util.Map, com.cyrarex.pws.blogic.PWSDictionaryEntry" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<script type="text/javascript">
    /* the several-cards popup (selectCards.do) calls this with the chosen cards */
    function setSelectedCards(list) {
        var form = document.forms['createDRForm'];
        form.cardsForFilter.value = list;
        reqReload(form);
    }
</script>
<title><%= user.getTransText("Пополнение и списание") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заявки на пополнение и списание") %></h2>
<html:messages id="msg" message="true"><p class="message"><bean:write name="msg"/></p></html:messages>
<div class="error"><html:errors property="result"/></div>
<html:form action="/createDR" enctype="multipart/form-data">
    <p><%= user.getTransText("Тип заявки") %>:
    <% if (user.isallowcreatedr()) { %>
        <html:radio property="changeType" value="1" onclick="reqReload(this.form)"/> <%= user.getTransText("Пополнение") %>
    <% } %>
    <% if (user.isAllowCreateDD()) { %>
        <html:radio property="changeType" value="2" onclick="reqReload(this.form)"/> <%= user.getTransText("Списание") %>
    <% } %></p>
    <p><%= user.getTransText("Карта") %>:
    <% com.cyrarex.pws.forms.CreateDRForm drForm = (com.cyrarex.pws.forms.CreateDRForm) pageContext.findAttribute("createDRForm");
       if (user.isPopupCardSelection()) { %>
        <input type="hidden" name="cardsForFilter" value="<%= String.join(",", drForm.getCardIds()) %>"/>
        <bean:write name="createDRForm" property="cardFilterCaption" ignore="true"/>
        <input type="button" value="<%= user.getTransText("Выбрать") %>"
               onclick="window.open('selectCards.do?allCards=true&filterType=1', 'selectCards', 'width=800,height=600,scrollbars=yes')"/>
    <% } else if ("2".equals(drForm.get("changeType"))) { %>
        <html:select property="cardId"
                onchange="reqFromHelper(this.form, 'srvOnCardDR.do?changeType=2&cardId=' + encodeURIComponent(this.value), ['serviceId'])">
            <html:options collection="cards" property="id" labelProperty="name"/>
        </html:select>
    <% } else { %>
        <html:select property="cardIdList" multiple="true" size="5" onchange="reqReload(this.form)">
            <html:options collection="cards" property="id" labelProperty="name"/>
        </html:select>
    <% } %>
        <span class="error"><html:errors property="cardId"/></span>
        (<%= user.getTransText("выбрано карт") %>: <bean:write name="cardsCount"/>)</p>
    <% Map<String, List<PWSDictionaryEntry>> cardAccounts = (Map<String, List<PWSDictionaryEntry>>) request.getAttribute("cardAccounts");
       if (cardAccounts != null) { %>
    <table class="list">
        <tr><th><%= user.getTransText("Карта") %></th><th><%= user.getTransText("Кошельки") %></th></tr>
        <% for (Map.Entry<String, List<PWSDictionaryEntry>> card : cardAccounts.entrySet()) {
               if (card.getKey().equals("-1000")) continue; %>
        <tr><td><%= card.getKey() %></td>
            <td><% for (PWSDictionaryEntry purse : card.getValue()) { %><%= purse.getName() %>; <% } %></td></tr>
        <% } %>
    </table>
    <% } else { %>
    <p><%= user.getTransText("Кошельки") %>:
        <logic:iterate id="purse" name="accounts" type="com.cyrarex.pws.blogic.PWSDictionaryEntry"><%= purse.getName() %>; </logic:iterate></p>
    <% } %>
    <p><%= user.getTransText("Кошелек") %>:
        <html:select property="serviceId">
            <html:options collection="services" property="id" labelProperty="name"/>
        </html:select>
        <span class="error"><html:errors property="serviceId"/></span></p>
    <p><%= user.getTransText("Сумма") %>: <html:text property="valueDR"/>
        <span class="error"><html:errors property="valueDR"/></span></p>
    <p><html:checkbox property="uploadDRFromFile"/> <%= user.getTransText("Загрузить заявки из файла") %>
        <html:file property="drListFile"/>
        <span class="error"><html:errors property="drListFile"/></span>
        (<%= user.getTransText("текстовый файл, в каждой строке: номер карты и сумма") %>)</p>
    <% if (user.getCanSendOCImm() == 0) { %>
    <p><html:checkbox property="sendOC"/> <%= user.getTransText("Отправить сразу") %></p>
    <% } %>
    <p><button type="submit" name="submit" value="1"><%= user.getTransText("Создать заявку") %></button></p>
</html:form>

<h3><%= user.getTransText("Заявки") %></h3>
<display:table name="sessionScope.reqsDRtoSend" id="reqDR" decorator="com.cyrarex.pws.decorator.CreateDRDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="cardHolderName" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column property="serviceName" title="<%= user.getTransText(\"Кошелек\") %>"/>
    <display:column property="changeType" title="<%= user.getTransText(\"Тип\") %>"/>
    <display:column property="amount" title="<%= user.getTransText(\"Сумма\") %>"/>
    <display:column property="date" format="{0,date,dd.MM.yyyy HH:mm:ss}" title="<%= user.getTransText(\"Дата\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>
<h3><%= user.getTransText("Итого по кошелькам") %></h3>
<display:table name="sessionScope.totalDRtoSend" id="totalDR" decorator="com.cyrarex.pws.decorator.CreateDRTotalDecorator">
    <display:column property="serviceName" title="<%= user.getTransText(\"Кошелек\") %>"/>
    <display:column property="changeType" title="<%= user.getTransText(\"Тип\") %>"/>
    <display:column property="totalSendAmount" title="<%= user.getTransText(\"Отправлено\") %>"/>
    <display:column property="totalForService" title="<%= user.getTransText(\"Не отправлено\") %>"/>
</display:table>
<html:form action="/createDR">
    <input type="hidden" name="sendAll" value="1"/>
    <p><button type="submit"><%= user.getTransText("Отправить все заявки") %></button></p>
</html:form>
</body>
</html>
