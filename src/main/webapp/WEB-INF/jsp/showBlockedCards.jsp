<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Заявки на блокировку и смену держателя") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заявки на блокировку и смену держателя") %></h2>
<p class="error"><html:errors property="periodError"/></p>
<%
    String numRows = (String) request.getAttribute("numRows");
    int pageSize = numRows == null ? 50 : Integer.parseInt(numRows);
%>
<html:form action="/showBlockedCards">
    <p><%= user.getTransText("Период") %>:
        <%= user.getTransText("с") %> <c5:dropDate property="bdatecb" simpleRendering="true" showTime="<%= !user.isHideTime() %>"/>
        <%= user.getTransText("по") %> <c5:dropDate property="edatecb" simpleRendering="true" showTime="<%= !user.isHideTime() %>"/></p>
    <p><%= user.getTransText("Карта") %>:
    <% if (user.isPopupCardSelection()) { %>
        <html:hidden property="cardsForFilter"/>
        <bean:write name="showBlockedCardsForm" property="cardFilterCaption" ignore="true"/>
        <input type="button" value="<%= user.getTransText("Выбрать") %>" onclick="openCardsPopup(0)"/>
    <% } else { %>
        <html:select property="cardId">
            <html:options collection="cards" property="id" labelProperty="name"/>
        </html:select>
    <% } %></p>
    <p><%= user.getTransText("Строк на странице") %>: <input type="text" name="numRows" size="4" value="<%= pageSize %>"/></p>
    <html:submit><%= user.getTransText("Показать") %></html:submit>
</html:form>
<h3><%= user.getTransText("Заявки на блокировку и разблокировку") %></h3>
<p><a href="printBlockedCards.do" target="_blank"><%= user.getTransText("Печать") %></a>
    | <a href="exportBlockedCards.do"><%= user.getTransText("Экспорт") %></a></p>
<%@ include file="blockedCardsTable.jspf" %>
<h3><%= user.getTransText("Заявки на изменение держателя") %></h3>
<p><a href="printChangeHolder.do" target="_blank"><%= user.getTransText("Печать") %></a>
    | <a href="exportChangeHolder.do"><%= user.getTransText("Экспорт") %></a></p>
<%@ include file="changeHolderTable.jspf" %>
</body>
</html>
