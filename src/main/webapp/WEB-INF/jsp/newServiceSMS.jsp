<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("SMS уведомления") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("SMS уведомления") %></h1>
<p><%= user.getTransText("Получайте SMS о заправках, пополнениях и блокировках карт.") %></p>
<p><a href="noticeSubscribe.do"><%= user.getTransText("SMS уведомления") %></a> | <a href="newServices.do"><%= user.getTransText("Новые услуги") %></a></p>
</body>
</html>
