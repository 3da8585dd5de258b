<% if (request.getParameter("id") != null && request.getAttribute(org.apache.struts.Globals.ERROR_KEY) == null) { return; } /* the file was streamed: nothing may follow it */ %><%@ include file="common/taglibs.jspf" %>
<html>
<head>
<%@ include file="common/head.jspf" %>
<title><%= user.getTransText("Документы") %></title>
</head>
<body>
<%@ include file="common/menu.jspf" %>
<h1><%= user.getTransText("Документы") %></h1>
<div class="error"><html:errors property="downloadError"/></div>
<display:table name="downloadableFilesForm.filesToDownload" id="file" decorator="com.cyrarex.pws.decorator.DownloadableFilesDecorator">
    <display:column property="name" title="<%= user.getTransText(\"Документ\") %>"/>
    <display:column property="fileSizeKB" title="<%= user.getTransText(\"Размер, КБ\") %>"/>
    <display:column property="lastModified" title="<%= user.getTransText(\"Дата\") %>"/>
</display:table>
</body>
</html>
