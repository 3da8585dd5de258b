<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Версия") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Версия") %></h1>
<p><%= user.getTransText("Личный кабинет клиента") %>, <%= user.getTransText("версия") %> 1.0</p>
<p><%= user.getTransText("Сервер") %>: <%= application.getServerInfo() %>, Java <%= System.getProperty("java.version") %></p>
</body>
</html>
