<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Выбор карты") %></title>
</head>
<body>
<h3><%= user.getTransText("Выбор карты") %></h3>
<html:form action="/selectCard">
    <html:hidden property="filterType"/>
    <%= user.getTransText("Номер карты") %>:
    <html:select property="cardFilterID"><html:option value="0">&nbsp;</html:option>
        <html:optionsCollection property="cardFilterList"/></html:select>
    <html:text property="cardFilter"/>
    <html:submit><%= user.getTransText("Найти") %></html:submit>
</html:form>
<display:table name="sessionScope.selectCardForm.cardsForDisplay" id="card" requestURI="selectCard.do" pagesize="20"
        decorator="com.cyrarex.pws.decorator.SelectCardDecorator">
    <display:column property="id" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="state" title="<%= user.getTransText(\"Состояние\") %>"/>
</display:table>
</body>
</html>
