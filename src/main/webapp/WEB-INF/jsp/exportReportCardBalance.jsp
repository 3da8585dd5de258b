<%@ include file="common/taglibs.jspf" %><%
    // the report as a table that a spreadsheet opens
    response.setContentType("application/vnd.ms-excel;charset=UTF-8");
    response.setHeader("Content-Disposition", "attachment; filename=\"cardBalance.xls\"");
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
</head>
<body>
<h2><%= user.getTransText("Остатки на картах") %></h2>
<%@ include file="cardBalanceTable.jspf" %>
</body>
</html>
