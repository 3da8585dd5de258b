<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Заявки на пополнение и списание") %></title>
</head>
<body onload="window.print()">
<h2><%= user.getTransText("Заявки на пополнение и списание") %></h2>
<p><%= user.getName() %></p>
<%@ include file="reportDRTable.jspf" %>
</body>
</html>
