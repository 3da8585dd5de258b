<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Остатки на картах") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Остатки на картах") %></h2>
<p class="error"><html:errors property="periodError"/></p>
<html:form action="/reportCardBalanceParams">
    <p><%= user.getTransText("Период") %>:
        <%= user.getTransText("с") %> <c5:dropDate property="bdatecb" simpleRendering="true" showTime="<%= !user.isHideTime() %>"/>
        <%= user.getTransText("по") %> <c5:dropDate property="edatecb" simpleRendering="true" showTime="<%= !user.isHideTime() %>"/></p>
    <p><%= user.getTransText("Карта") %>:
    <% if (user.isPopupCardSelection()) { %>
        <html:hidden property="cardsForFilter"/>
        <bean:write name="reportCardBalanceForm" property="cardFilterCaption" ignore="true"/>
        <input type="button" value="<%= user.getTransText("Выбрать") %>" onclick="window.open('selectCards.do', 'selectCards', 'width=700,height=600,scrollbars=yes')"/>
    <% } else { %>
        <html:select property="cardId">
            <html:options collection="cards" property="id" labelProperty="name"/>
        </html:select>
    <% } %></p>
    <p><html:checkbox property="showSum"/> <%= user.getTransText("Итог по кошелькам") %></p>
    <p><button type="submit" name="createRep" value="0"><%= user.getTransText("Показать") %></button></p>
    <p><html:select property="exportOptionID">
            <html:optionsCollection property="exportOptions" value="value" label="label"/>
        </html:select>
        <button type="submit" name="createRep" value="1"><%= user.getTransText("Экспорт") %></button></p>
</html:form>
</body>
</html>
