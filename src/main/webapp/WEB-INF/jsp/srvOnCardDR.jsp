<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Кошельки карты") %></title>
</head>
<body>
<%-- The purses of one card that a top-up (changeType 1) or debit (2) can go to; createDR.jsp takes
     its purse list from here when the card changes. --%>
<html:form action="/srvOnCardDR">
    <html:hidden property="changeType"/>
    <p><%= user.getTransText("Карта") %>:
        <html:select property="cardId" onchange="this.form.submit()">
            <html:options collection="cards" property="id" labelProperty="name"/>
        </html:select></p>
    <p><%= user.getTransText("Кошелек") %>:
        <html:select property="serviceId">
            <html:options collection="services" property="id" labelProperty="name"/>
        </html:select></p>
</html:form>
</body>
</html>
