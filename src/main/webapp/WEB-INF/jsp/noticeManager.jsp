<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Менеджеры") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("SMS-оповещения менеджеров") %></h1>
<%@ include file="noticeTypes.jspf" %>
<button type="button" onclick="saveNotices('manager')"><%= user.getTransText("Сохранить") %></button>
<h2><%= user.getTransText("Флит-менеджеры") %></h2>
<logic:equal name="countFleetManager" scope="session" value="0"><p><%= user.getTransText("Нет флит-менеджеров для оповещения") %></p></logic:equal>
<logic:notEqual name="countFleetManager" scope="session" value="0">
<display:table name="sessionScope.noticeManagerList" id="manager">
    <display:column property="nameManager" title="<%= user.getTransText(\"ФИО менеджера\") %>"/>
    <display:column property="phoneNumber" title="<%= user.getTransText(\"Телефон менеджера\") %>"/>
    <display:column>
        <a href="#" class="editManager" data-id="<bean:write name="manager" property="id"/>"><%= user.getTransText("Изменить") %></a>
        | <a href="#" class="delManager" data-id="<bean:write name="manager" property="id"/>"><%= user.getTransText("Удалить") %></a>
    </display:column>
</display:table>
</logic:notEqual>
<button type="button" onclick="editManager(null)"><%= user.getTransText("Добавление менеджера") %></button>
<div id="managerForm" style="display:none">
    <b id="managerFormTitle"></b><br/>
    <input type="hidden" id="managerId"/>
    <%= user.getTransText("ФИО менеджера") %>: <input type="text" id="managerName"/><br/>
    <%= user.getTransText("Телефон менеджера") %>: <input type="text" id="managerPhone"/><br/>
    <button type="button" onclick="saveManager()"><%= user.getTransText("Подтвердить") %></button>
    <button type="button" onclick="document.getElementById('managerForm').style.display = 'none'"><%= user.getTransText("Отменить") %></button>
    <div id="managerErrors" class="error"></div>
</div>
</body>
</html>
