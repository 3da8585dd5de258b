<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Смена временного пароля") %></title>
</head>
<body>
<h1><%= user.getTransText("Смена временного пароля") %></h1>
<p><bean:write name="changeTempPasswordForm" property="passwordParamsMessage" filter="false"/></p>
<div class="error"><html:errors property="error"/></div>
<html:form action="/changeTempPassword">
    <p><%= user.getTransText("Новый пароль") %>: <html:password property="password" redisplay="false"/>
        <span class="error"><html:errors property="newPasswordError"/></span></p>
    <p><%= user.getTransText("Подтверждение пароля") %>: <html:password property="passwordConfirm" redisplay="false"/>
        <span class="error"><html:errors property="newPasswordCongError"/></span></p>
    <p><html:submit><%= user.getTransText("Сохранить") %></html:submit></p>
</html:form>
</body>
</html>
