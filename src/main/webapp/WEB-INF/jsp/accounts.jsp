<%@ include file="common/taglibs.jspf" %><%@ page import="java.text.DecimalFormat, com.cyrarex.pws.blogic.PWSAccount" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Счета") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Счета") %></h1>
<display:table name="accounts" id="account">
<%
    PWSAccount acc = (PWSAccount) pageContext.getAttribute("account");
    DecimalFormat fmt = acc == null ? null
            : new DecimalFormat(acc.getIsCurrency() == 1 ? user.getCostNumberPattern() : user.getAmountNumberPattern());
%>
    <display:column property="serviceName" title="<%= user.getTransText(\"Услуга\") %>"/>
    <display:column title="<%= user.getTransText(\"Остаток\") %>"><%= acc == null ? "" : fmt.format(acc.getBalance()) %></display:column>
    <display:column title="<%= user.getTransText(\"Суточный порог информирования\") %>"><%= acc == null ? "" : fmt.format(acc.getdl_inform_barrier()) %></display:column>
    <display:column title="<%= user.getTransText(\"Суточный порог тревоги\") %>"><%= acc == null ? "" : fmt.format(acc.getdl_alarm_barrier()) %></display:column>
    <display:column title="<%= user.getTransText(\"Месячный порог информирования\") %>"><%= acc == null ? "" : fmt.format(acc.getml_inform_barrier()) %></display:column>
    <display:column title="<%= user.getTransText(\"Месячный порог тревоги\") %>"><%= acc == null ? "" : fmt.format(acc.getml_alarm_barrier()) %></display:column>
    <display:column title="<%= user.getTransText(\"Кредит (дней)\") %>"><%= acc == null ? "" : new DecimalFormat("0").format(acc.gettime_credit()) %></display:column>
</display:table>
<logic:present name="onlLimitList">
<h2><%= user.getTransText("Онлайн лимиты по услугам") %></h2>
<display:table name="onlLimitList" id="onlLimit" decorator="com.cyrarex.pws.decorator.OnlLimitServiceDecorator">
    <display:column property="serviceNameWithMes" title="<%= user.getTransText(\"Услуга\") %>"/>
    <display:column property="dailyLimit" title="<%= user.getTransText(\"Суточный лимит\") %>"/>
    <display:column property="dailyCurrent" title="<%= user.getTransText(\"Израсходовано за сутки\") %>"/>
    <display:column property="weeklyLimit" title="<%= user.getTransText(\"Недельный лимит\") %>"/>
    <display:column property="weeklyCurrent" title="<%= user.getTransText(\"Израсходовано за неделю\") %>"/>
    <display:column property="monthlyLimit" title="<%= user.getTransText(\"Месячный лимит\") %>"/>
    <display:column property="monthlyCurrent" title="<%= user.getTransText(\"Израсходовано за месяц\") %>"/>
</display:table>
</logic:present>
<logic:present name="onlLimitClient">
<h2><%= user.getTransText("Онлайн лимиты клиента") %></h2>
<display:table name="onlLimitClient" id="onlClientLimit" decorator="com.cyrarex.pws.decorator.OnlLimitClientDecorator">
    <display:column property="kindLimit" title="<%= user.getTransText(\"Период\") %>"/>
    <display:column property="sumLimit" title="<%= user.getTransText(\"Лимит по сумме\") %>"/>
    <display:column property="sumLimitCurrent" title="<%= user.getTransText(\"Израсходовано\") %>"/>
    <display:column property="countLimit" title="<%= user.getTransText(\"Лимит по количеству\") %>"/>
    <display:column property="countLimitCurrent" title="<%= user.getTransText(\"Совершено операций\") %>"/>
</display:table>
</logic:present>
</body>
</html>
