<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Отчеты") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Отчеты") %></h2>
<ul>
    <li><a href="reportParams.do"><%= user.getTransText("Транзакции") %></a></li>
    <li><a href="reportCardBalanceParams.do"><%= user.getTransText("Остатки на картах") %></a></li>
    <li><a href="reportPosPricesParams.do"><%= user.getTransText("Текущие цены на ТО") %></a></li>
    <li><a href="poS.do"><%= user.getTransText("Точки обслуживания") %></a></li>
    <li><a href="reportDRParams.do"><%= user.getTransText("Заявки на пополнение и списание") %></a></li>
    <li><a href="reportOILParams.do"><%= user.getTransText("Заявки на изменение лимита") %></a></li>
    <li><a href="reportOnlCardLims.do"><%= user.getTransText("Заявки на онлайн лимиты") %></a></li>
</ul>
</body>
</html>
