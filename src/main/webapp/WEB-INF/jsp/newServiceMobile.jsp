<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Мобильное приложение") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Мобильное приложение") %></h1>
<p><%= user.getTransText("Водители видят баланс своих карт и ближайшие АЗС в мобильном приложении.") %></p>
<p><a href="mobileUsers.do"><%= user.getTransText("Мобильное приложение") %></a> | <a href="newServices.do"><%= user.getTransText("Новые услуги") %></a></p>
</body>
</html>
