<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<%  java.util.Map<String, String> phrases = new java.util.HashMap<String, String>((java.util.Map<String, String>) request.getAttribute("phraseMap"));
    phrases.put("t$State", user.getTransText("Состояние"));
    phrases.put("t$Card", user.getTransText("Карта"));
    phrases.put("t$DateService", user.getTransText("Дата обслуживания"));
    phrases.put("t$SumService", user.getTransText("Сумма обслуживания")); %>
<script type="text/javascript">
var couponPhrases = <%= new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(phrases) %>;
</script>
<title><%= user.getTransText("Заявки на талоны") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заявки на талоны") %></h2>
<display:table name="sessionScope.requestForCreationList" id="couponRequest" requestURI="requestsCoupons.do"
        pagesize="<%= Integer.parseInt((String) request.getAttribute(\"numRows\")) %>"
        decorator="com.cyrarex.pws.decorator.CouponRequestDecorator">
    <display:column property="id" title="№"/>
    <display:column property="dateCreate" format="{0,date,dd.MM.yyyy}" title="<%= user.getTransText(\"Дата заявки\") %>"/>
    <display:column property="stateName" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="groupCoupons.product.name" title="<%= user.getTransText(\"Продукт\") %>"/>
    <display:column property="groupCoupons.nominal" title="<%= user.getTransText(\"Номинал\") %>"/>
    <display:column property="groupCoupons.unitNominal" title="<%= user.getTransText(\"Ед. изм.\") %>"/>
    <display:column property="groupCoupons.price" title="<%= user.getTransText(\"Цена\") %>"/>
    <display:column property="groupCoupons.declaredAmount" title="<%= user.getTransText(\"Количество\") %>"/>
    <display:column property="groupCoupons.dateExpiration" format="{0,date,dd.MM.yyyy}" title="<%= user.getTransText(\"Действует до\") %>"/>
    <display:column property="nameHolder" title="<%= user.getTransText(\"Получатель\") %>"/>
    <display:column title="<%= user.getTransText(\"Талоны\") %>"><a href="#" class="showRequest" groupId="<%= ((com.cyrarex.pws.blogic.coupon.RequestForCreation) couponRequest).getGroupCoupons().getId() %>"><%= user.getTransText("Талоны заявки") %></a></display:column>
    <display:column property="rowAction" title=""/>
</display:table>
<a id="copyGroup" href="#" style="display: none"><%= user.getTransText("Добавить копию в заказ") %></a>
<div id="groupCoupons"></div>
</body>
</html>
