<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Получатели талонов") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("SMS-оповещения держателей электронных талонов") %></h1>
<%@ include file="noticeTypes.jspf" %>
<button type="button" onclick="saveNotices('holderCoupons')"><%= user.getTransText("Сохранить") %></button>
</body>
</html>
