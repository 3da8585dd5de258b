<%@ include file="common/taglibs.jspf" %>
<%@ page import="com.cyrarex.pws.forms.SelectCardsForm" %>
<%
    SelectCardsForm selectForm = (SelectCardsForm) session.getAttribute("selectCardsForm");
    int foundSize = user.getCardsForFilter() == null ? 0 : user.getCardsForFilter().size();
%>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Выбор карт") %></title>
</head>
<body>
<h3><%= user.getTransText("Выбор карт") %></h3>
<html:form action="/selectCards">
    <html:hidden property="filterType"/>
    <html:hidden property="selectedCardsAsString"/>
    <%= user.getTransText("Номер карты") %>:
    <html:select property="cardFilterID"><html:option value="0">&nbsp;</html:option>
        <html:optionsCollection property="cardFilterList"/></html:select>
    <html:text property="cardFilter"/>
    <html:submit><%= user.getTransText("Найти") %></html:submit>
</html:form>
<table>
<tr valign="top"><td>
    <h4><%= user.getTransText("Найденные карты") %></h4>
    <p><a href="selectCards.do?action=selectAll"><%= user.getTransText("Выбрать все") %></a></p>
    <display:table name="sessionScope.selectCardsForm.cardsForDisplay" id="cards" requestURI="selectCards.do"
            partialList="true" size="<%= foundSize %>" pagesize="<%= selectForm.getNumRows() %>"
            decorator="com.cyrarex.pws.decorator.SelectCardForFilterDecorator">
        <display:column property="id" title="<%= user.getTransText(\"Карта\") %>"/>
    </display:table>
</td><td>
    <h4><%= user.getTransText("Выбранные карты") %></h4>
    <p><a href="selectCards.do?action=removeAll"><%= user.getTransText("Убрать все") %></a></p>
    <display:table name="sessionScope.selectCardsForm.selectedCards" id="selectedCards" requestURI="selectCards.do"
            pagesize="<%= selectForm.getNumRows() %>" decorator="com.cyrarex.pws.decorator.RemoveCardFromFilterDecorator">
        <display:column property="id" title="<%= user.getTransText(\"Карта\") %>"/>
    </display:table>
</td></tr>
</table>
<input type="button" value="<%= user.getTransText("Готово") %>" onclick="returnCards('<%= selectForm.getSelectedCardsAsString() %>')"/>
</body>
</html>
