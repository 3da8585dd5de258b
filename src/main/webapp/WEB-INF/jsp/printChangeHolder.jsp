<%@ include file="common/taglibs.jspf" %><% int pageSize = 0; %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title><%= user.getTransText("Заявки на изменение держателя") %></title>
</head>
<body onload="window.print()">
<h2><%= user.getTransText("Заявки на изменение держателя") %></h2>
<%@ include file="changeHolderTable.jspf" %>
</body>
</html>
