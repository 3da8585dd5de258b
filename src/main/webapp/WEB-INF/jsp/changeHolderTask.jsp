<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Смена держателя") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Смена держателя") %></h2>
<html:messages id="msg" message="true"><p class="message"><bean:write name="msg"/></p></html:messages>
<html:errors/>
<html:form action="/changeHolderTask">
    <input type="hidden" name="submit" value="1"/>
    <p><%= user.getTransText("Карта") %>:
        <html:select property="cardId" onchange="location.href = 'changeHolderTask.do?cardID=' + this.value;"><html:optionsCollection name="cards" label="name" value="id"/></html:select>
        <a href="#" onclick="openCardPopup(0); return false;"><%= user.getTransText("Выбрать") %></a></p>
    <p><%= user.getTransText("Держатель") %>: <html:text property="holderName" size="40" readonly="true"/></p>
    <p><%= user.getTransText("Новый держатель") %>: <html:text property="newHolderName" size="40"/></p>
    <% if (user.getCanSendOCImm() == 0) { %>
    <p><label><html:checkbox property="sendOC"/> <%= user.getTransText("Отправить сразу") %></label></p>
    <% } %>
    <html:submit><%= user.getTransText("Создать заявку") %></html:submit>
</html:form>
<h3><%= user.getTransText("Заявки на изменение держателя") %></h3>
<display:table name="sessionScope.changeHolderTaskList" id="changeHolderTask" decorator="com.cyrarex.pws.decorator.ChangeHolderDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Номер карты\") %>"/>
    <display:column property="cardHolderName" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column property="newCardHolderName" title="<%= user.getTransText(\"Новый держатель\") %>"/>
    <display:column property="date" format="{0,date,dd.MM.yyyy HH:mm:ss}" title="<%= user.getTransText(\"Дата\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Статус\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>
<html:form action="/changeHolderTask">
    <input type="hidden" name="sendAll" value="1"/>
    <html:submit><%= user.getTransText("Отправить все") %></html:submit>
</html:form>
</body>
</html>
