<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Заявки на изменение лимита") %></title>
</head>
<body onload="window.print()">
<h2><%= user.getTransText("Заявки на изменение лимита") %></h2>
<p><%= user.getName() %></p>
<%@ include file="reportOILTable.jspf" %>
</body>
</html>
