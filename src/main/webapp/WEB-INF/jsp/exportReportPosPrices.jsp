<%@ include file="common/taglibs.jspf" %><%
    // the price matrix as a table that a spreadsheet opens
    response.setContentType("application/vnd.ms-excel;charset=UTF-8");
    response.setHeader("Content-Disposition", "attachment; filename=\"posPrices.xls\"");
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
</head>
<body>
<h2><%= user.getTransText("Текущие цены на ТО") %></h2>
<%@ include file="posPricesTable.jspf" %>
</body>
</html>
