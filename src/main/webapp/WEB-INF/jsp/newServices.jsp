<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Новые услуги") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Новые услуги") %></h1>
<ul>
    <li><a href="newServiceCoupon.do"><%= user.getTransText("Электронные талоны") %></a></li>
    <li><a href="newServiceLimits.do"><%= user.getTransText("Онлайн лимиты") %></a></li>
    <li><a href="newServiceMobile.do"><%= user.getTransText("Мобильное приложение") %></a></li>
    <li><a href="newServiceSMS.do"><%= user.getTransText("SMS уведомления") %></a></li>
</ul>
</body>
</html>
