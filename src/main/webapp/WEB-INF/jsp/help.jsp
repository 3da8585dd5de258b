<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Помощь") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Помощь") %></h1>
<% if (user.getHelpFilePath() != null && !user.getHelpFilePath().isEmpty()) { %>
<p><a href="HELP.DOC"><%= user.getTransText("Руководство пользователя") %></a></p>
<% } %>
<display:table name="helpes" id="help">
    <display:column property="helpName" title="<%= user.getTransText(\"Раздел\") %>"/>
    <display:column property="helpDesc" title="<%= user.getTransText(\"Описание\") %>"/>
</display:table>
</body>
</html>
