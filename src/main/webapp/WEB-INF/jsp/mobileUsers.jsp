<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Мобильное приложение") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Пользователи мобильного приложения") %></h1>
<div id="phrases" style="display:none"><logic:iterate id="phrase" name="phraseMap"><span data-key="<bean:write name="phrase" property="key"/>"><bean:write name="phrase" property="value"/></span></logic:iterate></div>
<div id="mobileMessage"></div>
<display:table name="sessionScope.mobileUserList" id="mobileUser" requestURI="mobileUsers.do"
        pagesize="<%= Integer.parseInt((String) request.getAttribute(\"numRows\")) %>"
        decorator="com.cyrarex.pws.decorator.MobileUserDecorator">
    <display:column property="cardNumber" title="<%= user.getTransText(\"Номер карты\") %>"/>
    <display:column property="nameHolder" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column property="userName" title="<%= user.getTransText(\"Логин\") %>"/>
    <display:column property="accessAction" title="<%= user.getTransText(\"Доступ\") %>"/>
    <display:column property="passwordAction" title="<%= user.getTransText(\"Пароль\") %>"/>
</display:table>
</body>
</html>
