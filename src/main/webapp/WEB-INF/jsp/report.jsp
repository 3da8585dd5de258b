<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Транзакции") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Транзакции") %></h2>
<% boolean pagedReport = true; %>
<p><a href="reportParams.do"><%= user.getTransText("Параметры отчета") %></a>
    | <a href="printReport.do" target="_blank"><%= user.getTransText("Печать") %></a>
    | <a href="exportReport.do"><%= user.getTransText("Экспорт") %></a></p>
<form action="report.do" method="get">
    <%= user.getTransText("Строк на странице") %>:
    <html:select name="reportTransactionsForm" property="numRows" onchange="this.form.submit();">
        <html:option value="20">20</html:option>
        <html:option value="50">50</html:option>
        <html:option value="100">100</html:option>
    </html:select>
</form>
<form action="report.do" method="post">
    <input type="hidden" name="numRows" value="<bean:write name="reportTransactionsForm" property="numRows"/>"/>
    <html:select name="reportTransactionsForm" property="exportOptionID">
        <html:optionsCollection name="reportTransactionsForm" property="exportOptions" value="value" label="label"/>
    </html:select>
    <button type="submit" name="createRep" value="1"><%= user.getTransText("Экспорт") %></button>
</form>
<%@ include file="transactionsTable.jspf" %>
</body>
</html>
