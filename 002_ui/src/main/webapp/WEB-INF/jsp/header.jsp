<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Web administration console</title></head>
<body>
<c:set var="selected" value="${adminSession.selectedMenu}"/>
<p><a href="ShowMenu.do"<c:if test="${selected == 'channelClient'}"> style="font-weight: bold"</c:if>>Channel client</a>
| <a href="addWsdl.jsp"<c:if test="${selected == 'proxyService'}"> style="font-weight: bold"</c:if>>Proxy service</a></p>
<c:if test="${not empty adminSession.infoBean}">
    <p class="${adminSession.infoBean.type}"><c:out value="${adminSession.infoBean.message}"/></p>
    <c:set target="${adminSession}" property="infoBean" value="${null}"/>
</c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:if test="${errorWsdlFile}"><p class="error">The file is not a readable WSDL</p></c:if>
