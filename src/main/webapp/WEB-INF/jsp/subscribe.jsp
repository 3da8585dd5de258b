<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Подписка") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Подписка") %></h1>
<html:form action="/subscribe">
    <input type="hidden" name="subscribe" value="true"/>
<% if (user.getState() == PWSUser.State.ACTIVE_SUBSCR) { %>
    <p><%= user.getTransText("Вы подписаны на сервис.") %></p>
    <p><html:submit><%= user.getTransText("Отказаться от подписки") %></html:submit></p>
<% } else { %>
    <p><%= user.getTransText("Вы не подписаны на сервис.") %></p>
    <p><html:submit><%= user.getTransText("Подписаться") %></html:submit></p>
<% } %>
</html:form>
</body>
</html>
