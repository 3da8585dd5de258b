<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title>Error</title>
</head>
<body>
<h1><%= user == null ? "Ошибка" : user.getTransText("Ошибка") %></h1>
<p><%= user == null ? "Произошла ошибка. Обратитесь к администратору." : user.getTransText("Произошла ошибка. Обратитесь к администратору.") %></p>
<p class="error"><html:errors property="errorFormsArg0"/></p>
<p><a href="main.do"><%= user == null ? "На главную" : user.getTransText("На главную") %></a></p>
</body>
</html>
