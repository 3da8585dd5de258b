<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Лимит кошелька") %></title>
</head>
<body>
<%-- The purses of one card and the limit of the chosen purse; createOIL.jsp takes its purse list
     and the current limit from here when the card or the purse changes. --%>
<html:form action="/srvOnCard">
    <p><%= user.getTransText("Карта") %>:
        <html:select property="cardId" onchange="this.form.submit()">
            <html:options collection="cards" property="id" labelProperty="name"/>
        </html:select></p>
    <p><%= user.getTransText("Кошелек") %>:
        <html:select property="serviceId" onchange="this.form.submit()">
            <html:options collection="servicesOnCard" property="id" labelProperty="name"/>
        </html:select></p>
    <p><%= user.getTransText("Текущий лимит") %>: <span id="limitQuota"><bean:write name="srvOnCardForm" property="limitQuota"/></span>
        <span id="limitQtype"><bean:write name="srvOnCardForm" property="limitQtype"/></span>
        <span id="limitQkind"><bean:write name="srvOnCardForm" property="limitQkind"/></span></p>
    <p><%= user.getTransText("Дата начала действия") %>: <bean:write name="srvOnCardForm" property="dateOILcb"/></p>
</html:form>
</body>
</html>
