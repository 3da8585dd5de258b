<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Остатки на картах") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Остатки на картах") %></h2>
<p><a href="reportCardBalanceParams.do"><%= user.getTransText("Параметры отчета") %></a>
    | <a href="printReportCardBalance.do" target="_blank"><%= user.getTransText("Печать") %></a>
    | <a href="exportReportCardBalance.do"><%= user.getTransText("Экспорт") %></a></p>
<%@ include file="cardBalanceTable.jspf" %>
</body>
</html>
