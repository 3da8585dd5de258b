<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Заявки на пополнение и списание") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заявки на пополнение и списание") %></h2>
<p><a href="reportDRParams.do"><%= user.getTransText("Параметры отчета") %></a>
    | <a href="printReportDR.do" target="_blank"><%= user.getTransText("Печать") %></a></p>
<%@ include file="reportDRTable.jspf" %>
</body>
</html>
