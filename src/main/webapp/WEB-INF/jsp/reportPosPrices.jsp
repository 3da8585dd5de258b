<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Текущие цены на ТО") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Текущие цены на ТО") %></h2>
<%@ include file="posPricesFilter.jspf" %>
<p><a href="exportReportPosPrices.do"><%= user.getTransText("Экспорт") %></a></p>
<%@ include file="posPricesTable.jspf" %>
</body>
</html>
