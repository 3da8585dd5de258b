<%@ include file="common/taglibs.jspf" %><%
    // the whole report as a table that a spreadsheet opens
    response.setContentType("application/vnd.ms-excel;charset=UTF-8");
    response.setHeader("Content-Disposition", "attachment; filename=\"transactions.xls\"");
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
</head>
<body>
<h2><%= user.getTransText("Транзакции") %></h2>
<% boolean pagedReport = false; %>
<%@ include file="transactionsTable.jspf" %>
</body>
</html>
