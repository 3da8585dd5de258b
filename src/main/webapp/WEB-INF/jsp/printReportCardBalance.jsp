<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title><%= user.getTransText("Остатки на картах") %></title>
</head>
<body onload="window.print()">
<h2><%= user.getTransText("Остатки на картах") %></h2>
<%@ include file="cardBalanceTable.jspf" %>
</body>
</html>
