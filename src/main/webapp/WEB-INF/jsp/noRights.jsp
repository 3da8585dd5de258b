<%@ include file="common/taglibs.jspf" %><% response.setStatus(HttpServletResponse.SC_FORBIDDEN); %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Недостаточно прав") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Недостаточно прав для выполнения операции.") %></h1>
</body>
</html>
