<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("SMS уведомления") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("SMS уведомления") %></h1>
<p><%= user.getTransText("Подключите SMS-оповещения держателей карт и менеджеров о событиях по картам.") %></p>
<html:form action="/noticeSubscribe">
    <input type="hidden" name="noticeSubscribe" value="true"/>
    <html:submit><%= user.getTransText("Подключить") %></html:submit>
</html:form>
</body>
</html>
