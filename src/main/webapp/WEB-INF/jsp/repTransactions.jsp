<%-- The transactions file was streamed by RepTransactionsAction: this page prints nothing. --%><%@ include file="common/taglibs.jspf" %>
