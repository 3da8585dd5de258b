<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("АЗС на карте") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("АЗС на карте") %></h2>
<iframe width="800" height="500" frameborder="0" scrolling="no"
        src="https://www.openstreetmap.org/export/embed.html?bbox=36.9%2C55.2%2C38.2%2C56.0&amp;layer=mapnik"></iframe>
<p><a href="https://www.openstreetmap.org/#map=9/55.60/37.55" target="_blank"><%= user.getTransText("Открыть карту") %></a>
    | <a href="poS.do"><%= user.getTransText("Список точек обслуживания") %></a></p>
</body>
</html>
