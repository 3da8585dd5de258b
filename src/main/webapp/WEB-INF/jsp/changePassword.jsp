<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Смена пароля") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Смена пароля") %></h1>
<p><bean:write name="changePasswordForm" property="passwordParamsMessage" filter="false"/></p>
<div class="error"><html:errors property="error"/></div>
<html:form action="/changePassword">
    <p><%= user.getTransText("Старый пароль") %>: <html:password property="oldPassword" redisplay="false"/>
        <span class="error"><html:errors property="oldPasswordError"/></span></p>
    <p><%= user.getTransText("Новый пароль") %>: <html:password property="newPassword" redisplay="false"/>
        <span class="error"><html:errors property="newPasswordError"/></span></p>
    <p><%= user.getTransText("Повтор пароля") %>: <html:password property="newPasswordRetry" redisplay="false"/>
        <span class="error"><html:errors property="newPasswordCongError"/></span></p>
    <p><html:submit><%= user.getTransText("Сохранить") %></html:submit></p>
</html:form>
</body>
</html>
