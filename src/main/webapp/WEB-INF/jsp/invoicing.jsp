<%@ include file="common/taglibs.jspf" %><%@ page import="com.cyrarex.pws.blogic.CompanyDetails" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Счет на оплату") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Счет на оплату") %></h2>
<p class="error"><html:errors property="result"/></p>
<logic:present name="invoice" scope="session">
<bean:define id="invoice" name="invoice" scope="session" type="com.cyrarex.pws.blogic.Invoice"/>
<h3><%= user.getTransText("Счет на оплату") %> № <bean:write name="invoice" property="numInvoice"/>
    <%= user.getTransText("от") %> <bean:write name="invoice" property="dateInvoice" format="dd.MM.yyyy"/></h3>
<%
    String[] roles = {"Поставщик", "Плательщик", "Грузополучатель"};
    CompanyDetails[] companies = {invoice.getCompanyRecipient(), invoice.getCompanyPayer(), invoice.getCompanyConsignee()};
    for (int i = 0; i < roles.length; i++) {
        CompanyDetails c = companies[i];
%>
<p><b><%= user.getTransText(roles[i]) %>:</b>
    <% if (c != null) { %><%= c.getName() %>, <%= user.getTransText("ИНН") %> <%= c.getInn() %>, <%= user.getTransText("КПП") %> <%= c.getKpp() %>,
    <%= c.getAddress() %><% } %>
    <% if (i == 1) { %><a href="invoicing.do?oper=setOwnPayer"><%= user.getTransText("Указать свою организацию") %></a><% } %>
    <% if (i == 2) { %><a href="invoicing.do?oper=setOwnConsignee"><%= user.getTransText("Указать свою организацию") %></a><% } %></p>
<% } %>
<% if (invoice.getCompanyRecipient() != null) { %>
<p><%= user.getTransText("Банк получателя") %>: <%= invoice.getCompanyRecipient().getBankName() %>,
    <%= user.getTransText("БИК") %> <%= invoice.getCompanyRecipient().getBik() %>,
    <%= user.getTransText("Сч. №") %> <%= invoice.getCompanyRecipient().getAccount() %>,
    <%= user.getTransText("Корр. счет") %> <%= invoice.getCompanyRecipient().getCorrAccount() %></p>
<% } %>
<p><%= user.getTransText("Основание") %>: <%= user.getTransText("Договор") %> <%= invoice.getContractWithDate() %></p>
<table border="1">
    <tr><th><%= user.getTransText("Товары (работы, услуги)") %></th><th><%= user.getTransText("Ед.") %></th><th><%= user.getTransText("Кол-во") %></th>
        <th><%= user.getTransText("Цена") %></th><th><%= user.getTransText("Сумма") %></th></tr>
    <logic:iterate id="item" name="invoice" property="itemList" type="com.cyrarex.pws.blogic.InvoiceItem">
    <tr><td><bean:write name="item" property="serviceName"/></td><td><bean:write name="item" property="unit"/></td>
        <td><bean:write name="item" property="count"/></td><td><bean:write name="item" property="price" ignore="true"/></td>
        <td><bean:write name="item" property="cost" ignore="true"/></td></tr>
    </logic:iterate>
</table>
<p><%= user.getTransText("Итого") %>: <bean:write name="invoice" property="total" ignore="true"/>;
    <%= user.getTransText("НДС") %> <%= invoice.getVatPercentage().movePointRight(2).stripTrailingZeros().toPlainString() %>%:
    <bean:write name="invoice" property="totalVAT" ignore="true"/></p>
</logic:present>
<html:form action="/invoicing">
    <input type="hidden" name="oper" value="getInvoice"/>
    <p><%= user.getTransText("Сумма к оплате") %>: <html:text property="totalToPay"/>
        <span class="error"><html:errors property="totalToPay"/></span></p>
    <p><html:submit><%= user.getTransText("Сформировать счет") %></html:submit></p>
</html:form>
</body>
</html>
