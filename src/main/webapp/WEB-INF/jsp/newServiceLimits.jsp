<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Онлайн лимиты") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Онлайн лимиты") %></h1>
<p><%= user.getTransText("Устанавливайте суточные, недельные и месячные лимиты по картам, которые действуют сразу.") %></p>
<p><a href="createOnlLimit.do"><%= user.getTransText("Онлайн лимиты") %></a> | <a href="newServices.do"><%= user.getTransText("Новые услуги") %></a></p>
</body>
</html>
