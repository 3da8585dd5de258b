<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Держатели карт") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("SMS-оповещения держателей карт") %></h1>
<%@ include file="noticeTypes.jspf" %>
<button type="button" onclick="saveNotices('holder')"><%= user.getTransText("Сохранить") %></button>
<h2><%= user.getTransText("Телефоны держателей") %></h2>
<display:table name="sessionScope.noticeHolderList" id="holder" requestURI="noticeHolder.do"
        pagesize="<%= Integer.parseInt((String) request.getAttribute(\"numRows\")) %>">
    <display:column property="cardNumber" title="<%= user.getTransText(\"Номер карты\") %>"/>
    <display:column property="nameHolder" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column title="<%= user.getTransText(\"Номер телефона\") %>">
        <logic:present name="holder" property="phoneNumber"><bean:write name="holder" property="phoneNumber"/></logic:present>
        <logic:notPresent name="holder" property="phoneNumber"><%= user.getTransText("не установлен") %></logic:notPresent>
    </display:column>
    <display:column>
        <a href="#" class="editHolderPhone" data-card="<bean:write name="holder" property="cardNumber"/>"><%= user.getTransText("Изменить") %></a>
        <logic:present name="holder" property="phoneNumber">
            | <a href="#" class="delHolderPhone" data-card="<bean:write name="holder" property="cardNumber"/>"><%= user.getTransText("Удалить") %></a>
        </logic:present>
    </display:column>
</display:table>
<div id="holderForm" style="display:none">
    <b><%= user.getTransText("Изменение телефона") %></b> <span id="holderCard"></span> <span id="holderName"></span><br/>
    <%= user.getTransText("Номер телефона") %>: <input type="text" id="holderPhone"/>
    <button type="button" onclick="savePhoneHolder()"><%= user.getTransText("Подтвердить") %></button>
    <button type="button" onclick="document.getElementById('holderForm').style.display = 'none'"><%= user.getTransText("Отменить") %></button>
    <div id="holderErrors" class="error"></div>
</div>
</body>
</html>
