<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Выбор точки обслуживания") %></title>
</head>
<body>
<h2><%= user.getTransText("Выбор точки обслуживания") %></h2>
<html:form action="/selectPos">
    <p><%= user.getTransText("Название или адрес") %>: <html:text property="filter"/>
        <html:submit><%= user.getTransText("Найти") %></html:submit></p>
</html:form>
<logic:equal name="isFiltered" value="1">
<display:table name="requestScope.selectPosForm.posesForPage" id="pos" requestURI="selectPos.do" partialList="true"
        size="<%= user.getFilterPoses().size() %>" pagesize="20" decorator="com.cyrarex.pws.decorator.SelectPosDecorator">
    <display:column property="id" title="<%= user.getTransText(\"Название\") %>"/>
    <display:column property="posAddress" title="<%= user.getTransText(\"Адрес\") %>"/>
</display:table>
</logic:equal>
</body>
</html>
