<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Карты лояльности") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Карты лояльности") %></h2>
<table class="cardstats">
    <logic:iterate id="stat" name="lnrCardsForm" property="cardstats">
        <tr><td><bean:write name="stat" property="state"/></td><td><bean:write name="stat" property="qnt"/></td></tr>
    </logic:iterate>
</table>
<display:table name="requestScope.lnrCardsForm.cardsList" id="lnrCard" decorator="com.cyrarex.pws.decorator.LnrCardsDecorator">
    <display:column property="cardNumber" title="<%= user.getTransText(\"Номер карты\") %>"/>
    <display:column property="cardHolderName" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column property="cardStateName" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="lnrTypesName" title="<%= user.getTransText(\"Тип карты\") %>"/>
    <display:column property="expiryDate" title="<%= user.getTransText(\"Срок действия\") %>"/>
    <display:column property="currentBonus" title="<%= user.getTransText(\"Текущий бонус\") %>"/>
    <display:column property="maxBonus" title="<%= user.getTransText(\"Максимальный бонус\") %>"/>
    <display:column property="oldBonus" title="<%= user.getTransText(\"Бонус прошлого периода\") %>"/>
    <display:column property="prmesDiscount" title="<%= user.getTransText(\"Скидка прошлого месяца\") %>"/>
    <display:column property="popravkaBonus" title="<%= user.getTransText(\"Поправка бонуса\") %>"/>
    <display:column property="popravkaDiscount" title="<%= user.getTransText(\"Поправка скидки\") %>"/>
    <display:column property="popravkaPeriod" title="<%= user.getTransText(\"Период поправки\") %>"/>
    <display:column property="sumDiscount" title="<%= user.getTransText(\"Итоговая скидка\") %>"/>
</display:table>
</body>
</html>
