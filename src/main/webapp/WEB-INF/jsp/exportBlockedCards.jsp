<%@ include file="common/taglibs.jspf" %><%
    // the requests as a table that a spreadsheet opens
    response.setContentType("application/vnd.ms-excel;charset=UTF-8");
    response.setHeader("Content-Disposition", "attachment; filename=\"blockedCards.xls\"");
    int pageSize = 0;
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
</head>
<body>
<h2><%= user.getTransText("Заявки на блокировку и разблокировку") %></h2>
<%@ include file="blockedCardsTable.jspf" %>
</body>
</html>
