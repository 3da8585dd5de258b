<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Новости") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Новости") %></h2>
<html:form action="/main">
    <input type="hidden" name="newsId"/>
    <display:table name="sessionScope.userPrinipal.news" id="news" decorator="com.cyrarex.pws.decorator.NewsDecorator">
        <display:column property="date_news" title="<%= user.getTransText(\"Дата\") %>"/>
        <display:column property="headline" title="<%= user.getTransText(\"Заголовок\") %>"/>
    </display:table>
</html:form>
</body>
</html>
