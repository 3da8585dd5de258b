<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Блокировка карт") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Блокировка карт") %></h2>
<html:messages id="msg" message="true"><p class="message"><bean:write name="msg"/></p></html:messages>
<html:errors/>
<html:form action="/blockCard">
    <input type="hidden" name="submit" value="1"/>
    <p><%= user.getTransText("Карта") %>:
    <% if (user.isPopupCardSelection()) { %>
        <html:select property="cardId"><html:optionsCollection name="cards" label="name" value="id"/></html:select>
        <a href="#" onclick="openCardPopup(0); return false;"><%= user.getTransText("Выбрать") %></a>
    <% } else { %>
        <html:select property="cardIdList" multiple="true" size="8"><html:optionsCollection name="cards" label="name" value="id"/></html:select>
    <% } %>
    </p>
    <p><%= user.getTransText("Комментарий") %>: <html:text property="blockComment" size="40"/></p>
    <% if (user.getCanSendOCImm() == 0) { %>
    <p><label><html:checkbox property="sendOC"/> <%= user.getTransText("Отправить сразу") %></label></p>
    <% } %>
    <html:submit><%= user.getTransText("Создать заявки") %></html:submit>
</html:form>
<h3><%= user.getTransText("Заявки на блокировку") %></h3>
<display:table name="sessionScope.blockCardList" id="blockCardTask" decorator="com.cyrarex.pws.decorator.BlockCardDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Номер карты\") %>"/>
    <display:column property="date" format="{0,date,dd.MM.yyyy HH:mm:ss}" title="<%= user.getTransText(\"Дата\") %>"/>
    <display:column property="comment" title="<%= user.getTransText(\"Комментарий\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Статус\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>
<p><a href="blockCard.do?delID=ALL"><%= user.getTransText("Отменить все") %></a></p>
<html:form action="/blockCard">
    <input type="hidden" name="sendAll" value="1"/>
    <html:submit><%= user.getTransText("Отправить все") %></html:submit>
</html:form>
</body>
</html>
