<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Заявки на пополнение и списание") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Заявки на пополнение и списание") %></h2>
<p class="error"><html:errors property="periodError"/> <html:errors property="stateError"/></p>
<html:form action="/reportDR">
    <p><%= user.getTransText("Период") %>:
        <%= user.getTransText("с") %> <c5:dropDate property="bdatedr" simpleRendering="true" showTime="<%= !user.isHideTime() %>"/>
        <%= user.getTransText("по") %> <c5:dropDate property="edatedr" simpleRendering="true" showTime="<%= !user.isHideTime() %>"/></p>
    <p><%= user.getTransText("Состояние заявок") %>:
        <%-- "-1" alone = no state chosen --%>
        <input type="hidden" name="requestStateIds" value="-1"/>
        <logic:iterate id="state" name="requestStates" type="com.cyrarex.pws.blogic.PWSDictionaryEntry">
            <html:multibox property="requestStateIds" value="<%= state.getId() %>"/> <%= state.getName() %>
        </logic:iterate></p>
    <p><%= user.getTransText("Тип заявок") %>:
        <html:select property="changeType">
        <% if (user.isallowcreatedr() && user.isAllowCreateDD()) { %>
            <html:option value="1"><%= user.getTransText("Пополнение и списание") %></html:option>
        <% } %>
        <% if (user.isallowcreatedr()) { %>
            <html:option value="2"><%= user.getTransText("Пополнение") %></html:option>
        <% } %>
        <% if (user.isAllowCreateDD()) { %>
            <html:option value="3"><%= user.getTransText("Списание") %></html:option>
        <% } %>
        </html:select></p>
    <p><%= user.getTransText("Кошелек") %>:
        <html:select property="serviceId">
            <html:options collection="services" property="id" labelProperty="name"/>
        </html:select></p>
    <p><%= user.getTransText("Карта") %>:
    <% if (user.isPopupCardSelection()) { %>
        <html:hidden property="cardsForFilter" value="<%= user.getCardsForFilterRequestDR() %>"/>
        <html:text property="cardFilterCaption" disabled="true"/>
        <input type="button" value="<%= user.getTransText("Выбрать") %>"
               onclick="window.open('selectCards.do?allCards=true', 'selectCards', 'width=800,height=600,scrollbars=yes')"/>
    <% } else { %>
        <html:select property="cardId">
            <html:options collection="cards" property="id" labelProperty="name"/>
        </html:select>
    <% } %></p>
    <p><%= user.getTransText("Сортировка") %>:
        <html:select property="orderReportDR">
            <html:option value="1"><%= user.getTransText("карта, кошелек, дата") %></html:option>
            <html:option value="2"><%= user.getTransText("карта, день, кошелек") %></html:option>
            <html:option value="3"><%= user.getTransText("день, карта, кошелек") %></html:option>
        </html:select></p>
    <p><html:submit><%= user.getTransText("Показать") %></html:submit></p>
</html:form>
</body>
</html>
