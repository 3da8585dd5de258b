<%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Неотправленные заявки") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h2><%= user.getTransText("Неотправленные заявки") %></h2>
<logic:equal name="allEmpty" value="true">
    <p><%= user.getTransText("Неотправленных заявок нет.") %></p>
</logic:equal>
<logic:notEqual name="allEmpty" value="true">
    <p><a href="DelayedTasks.do?sendAll=1"><%= user.getTransText("Отправить все заявки") %></a></p>
</logic:notEqual>

<h3><%= user.getTransText("Пополнение и списание") %></h3>
<display:table name="sessionScope.reqsDRtoSend" id="reqDR" decorator="com.cyrarex.pws.decorator.task.CreateDRTaskDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="cardHolderName" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column property="serviceName" title="<%= user.getTransText(\"Кошелек\") %>"/>
    <display:column property="changeType" title="<%= user.getTransText(\"Тип\") %>"/>
    <display:column property="amount" title="<%= user.getTransText(\"Сумма\") %>"/>
    <display:column property="date" format="{0,date,dd.MM.yyyy HH:mm:ss}" title="<%= user.getTransText(\"Дата\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>
<display:table name="sessionScope.totalDRtoSend" id="totalDR" decorator="com.cyrarex.pws.decorator.CreateDRTotalDecorator">
    <display:column property="serviceName" title="<%= user.getTransText(\"Кошелек\") %>"/>
    <display:column property="changeType" title="<%= user.getTransText(\"Тип\") %>"/>
    <display:column property="totalSendAmount" title="<%= user.getTransText(\"Отправлено\") %>"/>
    <display:column property="totalForService" title="<%= user.getTransText(\"Не отправлено\") %>"/>
</display:table>

<h3><%= user.getTransText("Изменение лимита") %></h3>
<display:table name="sessionScope.reqsOILtoSend" id="reqOIL" decorator="com.cyrarex.pws.decorator.task.CreateOILTaskDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="cardHolderName" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column property="serviceName" title="<%= user.getTransText(\"Кошелек\") %>"/>
    <display:column property="quota" title="<%= user.getTransText(\"Текущий лимит\") %>"/>
    <display:column property="amount" title="<%= user.getTransText(\"Новый лимит\") %>"/>
    <display:column property="date_begin" format="{0,date,dd.MM.yyyy}" title="<%= user.getTransText(\"Дата начала действия\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>

<h3><%= user.getTransText("Онлайн лимиты") %></h3>
<display:table name="sessionScope.onlLimitCardReqList" id="reqOnlLim" decorator="com.cyrarex.pws.decorator.task.CreateOnlLimCardTaskDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="typeLimit" title="<%= user.getTransText(\"Тип лимита\") %>"/>
    <display:column property="serviceName" title="<%= user.getTransText(\"Кошелек\") %>"/>
    <display:column property="dailyLimit" title="<%= user.getTransText(\"Суточный\") %>"/>
    <display:column property="weeklyLimit" title="<%= user.getTransText(\"Недельный\") %>"/>
    <display:column property="monthlyLimit" title="<%= user.getTransText(\"Месячный\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>

<h3><%= user.getTransText("Смена держателя") %></h3>
<display:table name="sessionScope.changeHolderTaskList" id="reqHolder" decorator="com.cyrarex.pws.decorator.task.ChangeHolderTaskDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="cardHolderName" title="<%= user.getTransText(\"Держатель\") %>"/>
    <display:column property="newCardHolderName" title="<%= user.getTransText(\"Новый держатель\") %>"/>
    <display:column property="date" format="{0,date,dd.MM.yyyy HH:mm:ss}" title="<%= user.getTransText(\"Дата\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>

<h3><%= user.getTransText("Блокировка карт") %></h3>
<display:table name="sessionScope.blockCardList" id="reqBlock" decorator="com.cyrarex.pws.decorator.task.BlockCardTaskDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="comment" title="<%= user.getTransText(\"Комментарий\") %>"/>
    <display:column property="date" format="{0,date,dd.MM.yyyy HH:mm:ss}" title="<%= user.getTransText(\"Дата\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>

<h3><%= user.getTransText("Разблокировка карт") %></h3>
<display:table name="sessionScope.unblockCardList" id="reqUnblock" decorator="com.cyrarex.pws.decorator.task.UnblockCardTaskDecorator">
    <display:column property="cardNum" title="<%= user.getTransText(\"Карта\") %>"/>
    <display:column property="comment" title="<%= user.getTransText(\"Комментарий\") %>"/>
    <display:column property="date" format="{0,date,dd.MM.yyyy HH:mm:ss}" title="<%= user.getTransText(\"Дата\") %>"/>
    <display:column property="sendStatus" title="<%= user.getTransText(\"Состояние\") %>"/>
    <display:column property="deleteAction" title=""/>
</display:table>
</body>
</html>
