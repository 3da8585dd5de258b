<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Карты") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Карты") %></h2>
<html:errors/>
<table class="cardstats">
    <logic:iterate id="stat" name="cardUserForm" property="cardstats">
        <tr><td><bean:write name="stat" property="state"/></td><td><bean:write name="stat" property="qnt"/></td></tr>
    </logic:iterate>
</table>
<html:form action="/cardUser">
    <table>
        <tr><td><%= user.getTransText("Номер карты") %></td>
            <td><html:select property="cardFilterID"><html:option value="0">&nbsp;</html:option>
                <html:optionsCollection property="cardFilterList"/></html:select>
                <html:text property="cardFilter"/></td></tr>
        <tr><td><%= user.getTransText("Держатель") %></td>
            <td><html:select property="holderFilterID"><html:option value="0">&nbsp;</html:option>
                <html:optionsCollection property="holderFilterList"/></html:select>
                <html:text property="holderFilter"/></td></tr>
        <tr><td><%= user.getTransText("Услуга") %></td>
            <td><html:select property="serviceFilterID"><html:option value="0">&nbsp;</html:option>
                <html:optionsCollection property="serviceFilterList"/></html:select>
                <html:text property="srvList" styleId="srvList"/>
                <a href="#" onclick="openServicesPopup(); return false;"><%= user.getTransText("Выбрать") %></a></td></tr>
        <tr><td><%= user.getTransText("Баланс") %></td>
            <td><html:select property="balanceFilterID"><html:option value="0">&nbsp;</html:option>
                <html:optionsCollection property="balanceFilterList"/></html:select>
                <html:text property="balanceFilter"/></td></tr>
        <tr><td><%= user.getTransText("Лимит") %></td>
            <td><html:select property="limitFilterID"><html:option value="0">&nbsp;</html:option>
                <html:optionsCollection property="limitFilterList"/></html:select>
                <html:text property="limitFilter"/></td></tr>
        <tr><td><%= user.getTransText("Состояние") %></td>
            <td><html:select property="stateFilterID"><html:option value="0">&nbsp;</html:option>
                <html:optionsCollection property="stateFilterList"/></html:select></td></tr>
        <tr><td><%= user.getTransText("Строк на странице") %></td>
            <td><html:text property="numRows" size="4"/></td></tr>
    </table>
    <html:submit><%= user.getTransText("Применить") %></html:submit>
</html:form>
<% int cardRows = user.getFilteredCards().size(); %>
<display:table name="sessionScope.cardUserForm.cardsListForPage" id="cardRow" requestURI="cardUser.do"
        decorator="com.cyrarex.pws.decorator.CardUserDecorator"
        partialList="true" size="<%= cardRows %>" pagesize="${cardUserForm.numRows}">
    <display:column property="cardNumber" title="<%= user.getTransText(\"Номер карты\") %>"/>
    <display:column property="cardHolderName" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column property="cardStateName" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="serviceName" title="<%= user.getTransText(\"Услуга\") %>"/>
    <display:column property="schemaName" title="<%= user.getTransText(\"Схема\") %>"/>
    <display:column property="balance" title="<%= user.getTransText(\"Баланс\") %>"/>
    <display:column property="quota" title="<%= user.getTransText(\"Лимит\") %>"/>
    <display:column property="balanceQuota" title="<%= user.getTransText(\"Остаток лимита\") %>"/>
    <display:column property="quotaType" title="<%= user.getTransText(\"Тип лимита\") %>"/>
    <display:column property="quotaKind" title="<%= user.getTransText(\"Вид лимита\") %>"/>
</display:table>
</body>
</html>
