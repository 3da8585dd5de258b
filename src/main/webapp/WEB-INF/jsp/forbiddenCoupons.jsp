<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Заказ талонов") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заказ талонов недоступен") %></h2>
<ul class="error">
<logic:iterate id="msg" name="err_msg" type="java.lang.String">
    <li><bean:write name="msg"/></li>
</logic:iterate>
</ul>
</body>
</html>
