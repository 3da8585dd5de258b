<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Текущие цены на ТО") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Текущие цены на ТО") %></h2>
<logic:present name="errNotFound"><p class="error"><bean:write name="errNotFound"/></p></logic:present>
<%@ include file="posPricesFilter.jspf" %>
</body>
</html>
