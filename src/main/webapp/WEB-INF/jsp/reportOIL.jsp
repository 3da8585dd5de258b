<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Заявки на изменение лимита") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заявки на изменение лимита") %></h2>
<p><a href="reportOILParams.do"><%= user.getTransText("Параметры отчета") %></a>
    | <a href="printReportOIL.do" target="_blank"><%= user.getTransText("Печать") %></a></p>
<%@ include file="reportOILTable.jspf" %>
</body>
</html>
