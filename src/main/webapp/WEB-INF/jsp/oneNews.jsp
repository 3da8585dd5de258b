<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Новости") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><bean:write name="headline" scope="session"/></h2>
<div><bean:write name="body_news" scope="session"/></div>
<p><a href="main.do"><%= user.getTransText("Назад") %></a></p>
</body>
</html>
