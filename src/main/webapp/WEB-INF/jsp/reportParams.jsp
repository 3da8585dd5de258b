<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Транзакции") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Транзакции") %></h2>
<p class="error"><html:errors property="perioderror"/></p>
<html:form action="/report">
    <p><%= user.getTransText("Период") %>:
        <%= user.getTransText("с") %> <c5:dropDate property="bdate" simpleRendering="true" showTime="<%= !user.isHideTime() %>"/>
        <%= user.getTransText("по") %> <c5:dropDate property="edate" simpleRendering="true" showTime="<%= !user.isHideTime() %>"/></p>
    <p><%= user.getTransText("Карта") %>:
    <% if (user.isPopupCardSelection()) { %>
        <html:hidden property="cardsForFilter"/>
        <bean:write name="reportTransactionsForm" property="cardFilterCaption" ignore="true"/>
        <input type="button" value="<%= user.getTransText("Выбрать") %>" onclick="window.open('selectCards.do', 'selectCards', 'width=700,height=600,scrollbars=yes')"/>
    <% } else { %>
        <html:select property="cardId">
            <html:options collection="cards" property="id" labelProperty="name"/>
        </html:select>
    <% } %></p>
    <% if (!user.isLnr()) { /* the loyalty report filters by neither type nor purse */ %>
    <p><%= user.isUseTrnTypeGroup() ? user.getTransText("Группы транзакций") : user.getTransText("Типы транзакций") %>:
    <logic:iterate id="trType" name="transactionTypes">
        <html:multibox property="transactionTypeIds"><bean:write name="trType" property="id"/></html:multibox><bean:write name="trType" property="name"/>
    </logic:iterate></p>
    <% } %>
    <p><%= user.getTransText("Услуга") %>:
        <html:select property="serviceId">
            <html:options collection="services" property="id" labelProperty="name"/>
        </html:select></p>
    <p><%= user.getTransText("Точка обслуживания") %>:
        <html:hidden property="posId"/>
        <html:text property="posName" readonly="true"/>
        <input type="button" value="<%= user.getTransText("Выбрать") %>" onclick="window.open('selectPos.do', 'selectPos', 'width=700,height=600,scrollbars=yes')"/>
        <input type="button" value="<%= user.getTransText("Все") %>" onclick="this.form.posId.value='-1000'; this.form.posName.value='';"/></p>
    <% if (!user.isLnr()) { %>
    <p><%= user.getTransText("Кошелек") %>:
        <html:select property="currencyId">
            <html:options collection="services" property="id" labelProperty="name"/>
        </html:select></p>
    <% } %>
    <p><%= user.getTransText("Сортировка") %>:
        <html:select property="orderReport">
            <html:option value="1"><%= user.getTransText("по карте и дате") %></html:option>
            <html:option value="2"><%= user.getTransText("по дате и карте") %></html:option>
            <html:option value="3"><%= user.getTransText("по номеру ТС") %></html:option>
            <html:option value="4"><%= user.getTransText("по названию ТС") %></html:option>
            <html:option value="5"><%= user.getTransText("по метке") %></html:option>
        </html:select></p>
    <%-- The form stays in the session and an unticked box sends nothing: the hidden "false" after the box
         (the first value is the one taken) posts the choice either way. --%>
    <p><html:checkbox property="extendedReport"/><input type="hidden" name="extendedReport" value="false"/> <%= user.getTransText("Расширенный отчет") %>:
        <html:checkbox property="showTransactions"/> <%= user.getTransText("Транзакции") %>
        <html:checkbox property="showSum"/> <%= user.getTransText("Итог по услугам") %>
        <html:checkbox property="showCardTotal"/> <%= user.getTransText("Итого по карте") %>
        <html:checkbox property="showCardHolder"/> <%= user.getTransText("Держатель") %>
        <html:checkbox property="showIBSTransactions"/> <%= user.getTransText("Товары и услуги") %>
        <html:checkbox property="colorOverPetrolTank"/> <%= user.getTransText("Превышение объема бака") %>
        <html:checkbox property="showRfidInfo"/> <%= user.getTransText("Метка") %></p>
    <p><html:submit><%= user.getTransText("Показать") %></html:submit></p>
    <p><html:select property="exportOptionID">
            <html:optionsCollection property="exportOptions" value="value" label="label"/>
        </html:select>
        <button type="submit" name="createRep" value="1"><%= user.getTransText("Экспорт") %></button></p>
</html:form>
</body>
</html>
