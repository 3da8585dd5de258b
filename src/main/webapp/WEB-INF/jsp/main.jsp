<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Главная") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<logic:equal name="blocked" value="true"><p class="error"><%= user.getTransText("Доступ к системе ограничен.") %></p></logic:equal>
<p><%= user.getTransText("Подписка") %>:
    <logic:equal name="subscribed" value="true"><%= user.getTransText("подписан") %></logic:equal>
    <logic:notEqual name="subscribed" value="true"><%= user.getTransText("не подписан") %></logic:notEqual></p>
<h2><%= user.getTransText("Новости") %></h2>
<html:form action="/main">
    <input type="hidden" name="newsId"/>
    <display:table name="news" id="news" decorator="com.cyrarex.pws.decorator.NewsDecorator">
        <display:column property="date_news" title="<%= user.getTransText(\"Дата\") %>"/>
        <display:column property="headline" title="<%= user.getTransText(\"Заголовок\") %>"/>
    </display:table>
</html:form>
</body>
</html>
