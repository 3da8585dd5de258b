<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Заявки на онлайн лимиты") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заявки на изменение онлайн лимитов") %></h2>
<% String numRows = (String) request.getAttribute("numRows"); %>
<form action="reportOnlCardLims.do" method="get">
    <p><%= user.getTransText("Строк на странице") %>:
        <select name="numRows" onchange="this.form.submit()">
        <% for (String n : new String[] {"20", "50", "100"}) { %>
            <option value="<%= n %>"<%= n.equals(numRows) ? " selected=\"selected\"" : "" %>><%= n %></option>
        <% } %>
        </select></p>
</form>
<display:table name="sessionScope.RequestListOnlLimitCard" id="reqOnlLim" pagesize="<%= Integer.parseInt(numRows) %>"
               requestURI="reportOnlCardLims.do" decorator="com.cyrarex.pws.decorator.ReportOnlLimCardDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="typeLimit" title="<%= user.getTransText(\"Тип лимита\") %>"/>
    <display:column property="serviceName" title="<%= user.getTransText(\"Кошелек\") %>"/>
    <display:column property="dailyLimit" title="<%= user.getTransText(\"Суточный\") %>"/>
    <display:column property="weeklyLimit" title="<%= user.getTransText(\"Недельный\") %>"/>
    <display:column property="monthlyLimit" title="<%= user.getTransText(\"Месячный\") %>"/>
    <display:column property="state" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="cancelCauseName" title="<%= user.getTransText(\"Причина отказа\") %>"/>
</display:table>
</body>
</html>
