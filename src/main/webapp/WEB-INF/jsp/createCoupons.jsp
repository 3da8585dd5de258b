<%@ include file="common/taglibs.jspf" %>
<%@ page import="java.util.List" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<script type="text/javascript">
var couponPhrases = <%= new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(request.getAttribute("phraseMap")) %>;
</script>
<title><%= user.getTransText("Заказ талонов") %></title>
</head>
<body onload="couponProductChanged()">
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заказ талонов") %></h2>
<logic:present name="warning_list">
<logic:iterate id="warning" name="warning_list" type="java.lang.String">
    <p class="warning"><bean:write name="warning"/></p>
</logic:iterate>
</logic:present>
<html:messages id="message" message="true"><p class="message"><bean:write name="message"/></p></html:messages>
<div class="error"><html:errors property="result"/><html:errors property="validate error"/></div>
<html:form action="/createCoupons">
    <input type="hidden" name="oper" value="create"/>
    <html:hidden property="holderId"/>
    <p><%= user.getTransText("Продукт") %>:
        <html:select property="productId" onchange="couponProductChanged()">
            <html:options collection="productLabelList" property="value" labelProperty="label"/>
        </html:select></p>
    <logic:equal name="createCouponsForm" property="fixPriceEnable" value="true">
    <p><html:checkbox property="fixPrice" onclick="couponProductChanged()"/> <%= user.getTransText("Фиксированная цена") %>:
        <html:text property="price" readonly="true" size="10"/>
        <span class="error"><html:errors property="price"/></span></p>
    </logic:equal>
    <logic:equal name="createCouponsForm" property="termPriceEnable" value="true">
    <p><%= user.getTransText("Тип лимита") %>:
        <html:select property="typeLimitId" onchange="couponProductChanged()">
            <html:options collection="typeLimitList" property="value" labelProperty="label"/>
        </html:select></p>
    </logic:equal>
    <p><%= user.getTransText("Номинал талона") %>: <html:text property="nominal" size="10"/> <span id="nominalUnit"></span>
        <span class="error"><html:errors property="nominal"/></span></p>
    <p><%= user.getTransText("Количество талонов") %>: <html:text property="declaredAmount" size="10"/>
        <span class="error"><html:errors property="declaredAmount"/></span></p>
    <p><%= user.getTransText("Срок использования (дней)") %>: <html:text property="lifeTime" size="10"/>
        <span class="error"><html:errors property="lifeTime"/></span></p>
    <p><%= user.getTransText("Получатель") %>: <html:text property="nameHolder" size="40" onkeyup="couponFindHolders()"/>
        <a href="#" onclick="couponEditHolder(true); return false;"><%= user.getTransText("Добавить получателя") %></a>
        <a href="#" onclick="couponEditHolder(false); return false;"><%= user.getTransText("Изменить получателя") %></a>
        <span class="error"><html:errors property="nameHolder"/></span></p>
    <div id="holderList"></div>
    <p><html:checkbox property="sendToPhone"/> <%= user.getTransText("Отправить на телефон") %>: <html:text property="phoneHolder" size="20"/>
        <span class="error"><html:errors property="phoneHolder"/></span></p>
    <p><html:checkbox property="sendToEmail"/> <%= user.getTransText("Отправить на e-mail") %>: <html:text property="emailHolder" size="30"/>
        <span class="error"><html:errors property="emailHolder"/></span></p>
    <p><html:submit><%= user.getTransText("Добавить в заказ") %></html:submit></p>
</html:form>
<div id="holderEdit" style="display: none">
    <b class="caption"></b>
    <input type="hidden" name="hId"/>
    <p><%= user.getTransText("Имя получателя:") %> <input type="text" name="hName" size="40"/></p>
    <p><%= user.getTransText("Телефон:") %> <input type="text" name="hPhone" size="20"/></p>
    <p><%= user.getTransText("E-mail:") %> <input type="text" name="hEmail" size="30"/></p>
    <p class="error"></p>
    <button type="button" onclick="couponSaveHolder()"><%= user.getTransText("Подтвердить") %></button>
    <button type="button" onclick="document.getElementById('holderEdit').style.display = 'none'"><%= user.getTransText("Отменить") %></button>
</div>
<h3><%= user.getTransText("Заказ") %> (<bean:write name="createCouponsForm" property="requestCount"/>)</h3>
<display:table name="sessionScope.unconfirmedRequest" id="couponRequest" decorator="com.cyrarex.pws.decorator.CouponRequestDecorator">
    <display:column property="groupCoupons.product.name" title="<%= user.getTransText(\"Продукт\") %>"/>
    <display:column property="groupCoupons.nominal" title="<%= user.getTransText(\"Номинал\") %>"/>
    <display:column property="groupCoupons.unitNominal" title="<%= user.getTransText(\"Ед. изм.\") %>"/>
    <display:column property="groupCoupons.price" title="<%= user.getTransText(\"Цена\") %>"/>
    <display:column property="groupCoupons.declaredAmount" title="<%= user.getTransText(\"Количество\") %>"/>
    <display:column property="groupCoupons.dateExpiration" format="{0,date,dd.MM.yyyy}" title="<%= user.getTransText(\"Действует до\") %>"/>
    <display:column property="nameHolder" title="<%= user.getTransText(\"Получатель\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>
<% if (!((List) session.getAttribute("unconfirmedRequest")).isEmpty()) { %>
<form name="sendOrderForm" action="createCoupons.do" method="post">
    <input type="hidden" name="oper" value="send"/>
    <input type="hidden" name="securityCode"/>
    <button type="button" onclick="couponSendOrder()"><%= user.getTransText("Отправить заказ") %></button>
</form>
<% } %>
</body>
</html>
