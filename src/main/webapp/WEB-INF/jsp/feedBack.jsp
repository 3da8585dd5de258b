<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Обратная связь") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Обратная связь") %></h1>
<html:messages id="msg" message="true"><p class="success"><bean:write name="msg"/></p></html:messages>
<html:form action="/feedBack">
    <p><%= user.getTransText("Ваше имя") %>: <html:text property="clientName"/>
        <span class="error"><html:errors property="clientName"/></span></p>
    <p><%= user.getTransText("Адрес электронной почты для ответа") %>: <html:text property="clientMail"/>
        <span class="error"><html:errors property="clientMail"/></span></p>
    <p><%= user.getTransText("Тип обращения") %>:
        <html:select property="typeFeedbackMsgID">
            <html:option value=""><%= user.getTransText("Выберите тип обращения") %></html:option>
            <html:options collection="typesFeedbackMsg" property="id" labelProperty="name"/>
        </html:select>
        <span class="error"><html:errors property="typeFeedbackMsgID"/></span></p>
    <p><%= user.getTransText("Текст обращения") %>:<br/>
        <html:textarea property="mailContent" rows="8" cols="70"/>
        <span class="error"><html:errors property="mailContent"/></span></p>
    <p><html:submit><%= user.getTransText("Отправить") %></html:submit></p>
</html:form>
</body>
</html>
