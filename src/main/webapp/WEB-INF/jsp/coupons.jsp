<%@ include file="common/taglibs.jspf" %>
<%  String numRows = (String) request.getAttribute("numRows");
    // paging links carry the states shown (a first visit shows coupons in work without posting them)
    com.cyrarex.pws.forms.CouponsForm states = (com.cyrarex.pws.forms.CouponsForm) request.getAttribute("couponsForm");
    String pageURI = "coupons.do?" + (states.getInWork() ? "inWork=on&" : "") + (states.getLocked() ? "locked=on&" : "")
            + (states.getUsed() ? "used=on&" : "") + (states.getExpired() ? "expired=on&" : "") + "numRows=" + numRows; %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<script type="text/javascript">
var couponPhrases = {"t$State": "<%= user.getTransText("Состояние") %>", "t$Card": "<%= user.getTransText("Карта") %>",
    "t$DateService": "<%= user.getTransText("Дата обслуживания") %>", "t$SumService": "<%= user.getTransText("Сумма обслуживания") %>",
    "t$UnknownError": "<%= user.getTransText("Неизвестная ошибка") %>"};
</script>
<title><%= user.getTransText("Талоны") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Талоны") %></h2>
<html:form action="/coupons">
    <p><html:checkbox property="inWork"/> <%= user.getTransText("В работе") %>
        <html:checkbox property="locked"/> <%= user.getTransText("Заблокированные") %>
        <html:checkbox property="used"/> <%= user.getTransText("Погашенные") %>
        <html:checkbox property="expired"/> <%= user.getTransText("Просроченные") %></p>
    <p><%= user.getTransText("Строк на странице") %>:
        <select name="numRows">
<%  for (String n : new String[] {"10", "50", "100"}) { %>
            <option value="<%= n %>"<%= n.equals(numRows) ? " selected" : "" %>><%= n %></option>
<%  } %>
        </select>
        <html:submit><%= user.getTransText("Показать") %></html:submit></p>
</html:form>
<display:table name="coupons" id="coupon" requestURI="<%= pageURI %>" excludedParams="*" pagesize="<%= Integer.parseInt(numRows) %>">
    <display:column property="publicNumber" title="<%= user.getTransText(\"Номер талона\") %>"/>
    <display:column property="stateName" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="groupCoupons.product.name" title="<%= user.getTransText(\"Продукт\") %>"/>
    <display:column property="groupCoupons.nominal" title="<%= user.getTransText(\"Номинал\") %>"/>
    <display:column property="groupCoupons.unitNominal" title="<%= user.getTransText(\"Ед. изм.\") %>"/>
    <display:column property="price" title="<%= user.getTransText(\"Цена\") %>"/>
    <display:column property="groupCoupons.dateExpiration" format="{0,date,dd.MM.yyyy}" title="<%= user.getTransText(\"Действует до\") %>"/>
    <display:column property="groupCoupons.nameHolder" title="<%= user.getTransText(\"Получатель\") %>"/>
    <display:column property="dateOrder" format="{0,date,dd.MM.yyyy}" title="<%= user.getTransText(\"Дата заказа\") %>"/>
    <display:column property="cardNumber" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="dateService" format="{0,date,dd.MM.yyyy}" title="<%= user.getTransText(\"Дата обслуживания\") %>"/>
    <display:column property="sumService" title="<%= user.getTransText(\"Сумма обслуживания\") %>"/>
    <display:column title="<%= user.getTransText(\"Заявка\") %>"><a href="#" class="groupCoupons" groupId="<%= ((com.cyrarex.pws.blogic.coupon.Coupon) coupon).getGroupCouponsId() %>"><%= user.getTransText("Талоны заявки") %></a></display:column>
</display:table>
<div id="groupCoupons"></div>
</body>
</html>
