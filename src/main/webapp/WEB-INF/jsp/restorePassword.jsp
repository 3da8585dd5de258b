<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Восстановление доступа") %></title>
</head>
<body>
<h1><%= user.getTransText("Восстановление доступа") %></h1>
<logic:present name="infoMessage"><p><bean:write name="infoMessage"/></p></logic:present>
<logic:present name="errorMessage"><p class="error"><bean:write name="errorMessage"/></p></logic:present>
<logic:present name="successMessage"><p class="success"><bean:write name="successMessage"/></p></logic:present>
<logic:equal name="showButton" value="true">
<html:form action="/restorePassword">
    <input type="hidden" name="token" value="<bean:write name="token" ignore="true"/>"/>
    <logic:equal name="action" value="restore">
        <p><%= user.getTransText("Логин или e-mail") %>: <html:text property="login"/></p>
        <html:hidden property="clientURL" styleId="clientURL"/>
        <p><html:submit><%= user.getTransText("Восстановить доступ") %></html:submit></p>
    </logic:equal>
    <logic:equal name="action" value="token">
        <p><html:submit><%= user.getTransText("Получить новый пароль") %></html:submit></p>
    </logic:equal>
</html:form>
</logic:equal>
<a href="login.do"><%= user.getTransText("Вход в личный кабинет") %></a>
</body>
</html>
