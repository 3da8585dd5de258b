<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Ключи API") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Ключи API") %></h1>
<div id="phrases" style="display:none"><logic:iterate id="phrase" name="phraseMap"><span data-key="<bean:write name="phrase" property="key"/>"><bean:write name="phrase" property="value"/></span></logic:iterate></div>
<table>
    <tr><td><%= user.getTransText("Номер договора") %></td><td><bean:write name="contractNum" ignore="true"/></td></tr>
    <tr><td><%= user.getTransText("Дата договора") %></td><td><bean:write name="contractDate" format="dd.MM.yyyy" ignore="true"/></td></tr>
    <tr><td><%= user.getTransText("Дата создания ключа") %></td><td><bean:write name="creationDate" format="dd.MM.yyyy HH:mm:ss" ignore="true"/></td></tr>
</table>
<div id="apiKey" style="display:none"></div>
<logic:equal name="hasApiKey" value="true">
    <button type="button" onclick="reuseApiKey()"><%= user.getTransText("Перевыпустить ключ") %></button>
    <button type="button" onclick="deleteApiKey()"><%= user.getTransText("Удалить ключ") %></button>
</logic:equal>
<logic:notEqual name="hasApiKey" value="true">
    <button type="button" onclick="generateApiKey()"><%= user.getTransText("Получить ключ") %></button>
</logic:notEqual>
</body>
</html>
