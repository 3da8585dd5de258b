<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Точки обслуживания") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Точки обслуживания") %></h2>
<html:form action="/poS">
    <p><%= user.getTransText("Название или адрес") %>: <html:text property="filter"/>
        <html:checkbox property="onlySelf"/> <%= user.getTransText("Только свои") %>
        <%= user.getTransText("Строк на странице") %>:
        <html:select property="numRows">
            <html:option value="20">20</html:option>
            <html:option value="50">50</html:option>
            <html:option value="100">100</html:option>
        </html:select>
        <html:submit><%= user.getTransText("Найти") %></html:submit></p>
</html:form>
<p><a href="exportPos.do"><%= user.getTransText("Экспорт") %></a></p>
<display:table name="sessionScope.posForm.posesForPage" id="pos" requestURI="poS.do" partialList="true"
        size="<%= user.getPoses().size() %>" pagesize="<%= ((com.cyrarex.pws.forms.PosForm) session.getAttribute(\"posForm\")).getNumRows() %>">
    <display:column property="rowNum" title="№"/>
    <display:column property="posName" title="<%= user.getTransText(\"Название\") %>"/>
    <display:column property="posAddress" title="<%= user.getTransText(\"Адрес\") %>"/>
</display:table>
</body>
</html>
