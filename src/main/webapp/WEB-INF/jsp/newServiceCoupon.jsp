<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Электронные талоны") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Электронные талоны") %></h1>
<p><%= user.getTransText("Заказывайте электронные талоны на топливо и отправляйте их водителям по SMS.") %></p>
<p><a href="coupons.do"><%= user.getTransText("Талоны") %></a> | <a href="newServices.do"><%= user.getTransText("Новые услуги") %></a></p>
</body>
</html>
