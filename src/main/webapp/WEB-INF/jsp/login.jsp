<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Личный кабинет клиента") %></title>
</head>
<body>
<h1><%= user.getTransText("Вход в личный кабинет") %></h1>
<div class="error"><html:errors property="error"/></div>
<html:form action="/login">
    <input type="hidden" name="oper" value="login"/>
    <p><%= user.getTransText("Язык") %>:
        <html:select property="langId" onchange="this.form.oper.value='setLang'; this.form.submit();">
            <html:options collection="langs" property="id" labelProperty="name"/>
        </html:select></p>
    <p><%= user.getTransText("Логин") %>: <html:text property="login"/></p>
    <p><%= user.getTransText("Пароль") %>: <html:password property="password" redisplay="false"/></p>
    <p><html:submit><%= user.getTransText("Войти") %></html:submit></p>
</html:form>
<a href="restorePassword.do"><%= user.getTransText("Забыли пароль?") %></a>
</body>
</html>
