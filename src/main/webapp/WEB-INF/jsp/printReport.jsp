<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title><%= user.getTransText("Транзакции") %></title>
</head>
<body onload="window.print()">
<h2><%= user.getTransText("Транзакции") %></h2>
<% boolean pagedReport = false; %>
<%@ include file="transactionsTable.jspf" %>
</body>
</html>
