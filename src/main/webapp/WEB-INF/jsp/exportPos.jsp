<%@ include file="common/taglibs.jspf" %><%
    // the list of points of sale as a table that a spreadsheet opens
    response.setContentType("application/vnd.ms-excel;charset=UTF-8");
    response.setHeader("Content-Disposition", "attachment; filename=\"pos.xls\"");
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
</head>
<body>
<h2><%= user.getTransText("Точки обслуживания") %></h2>
<display:table name="sessionScope.userPrinipal.poses" id="pos">
    <display:column property="rowNum" title="№"/>
    <display:column property="posName" title="<%= user.getTransText(\"Название\") %>"/>
    <display:column property="posAddress" title="<%= user.getTransText(\"Адрес\") %>"/>
</display:table>
</body>
</html>
