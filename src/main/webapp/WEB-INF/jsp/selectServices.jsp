<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Выбор услуг") %></title>
</head>
<body>
<h3><%= user.getTransText("Выбор услуг") %></h3>
<form name="selectServicesForm" onsubmit="returnServices(this); return false;">
    <logic:iterate id="service" name="services" scope="session">
        <label><input type="checkbox" name="service" value="<bean:write name="service" property="id"/>"/>
            <bean:write name="service" property="name"/></label><br/>
    </logic:iterate>
    <input type="submit" value="<%= user.getTransText("Выбрать") %>"/>
</form>
</body>
</html>
