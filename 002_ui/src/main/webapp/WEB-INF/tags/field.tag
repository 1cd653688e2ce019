<%@ tag body-content="empty" %>
<%@ attribute name="name" required="true" %>
<%@ attribute name="label" required="true" %>
<%@ attribute name="error" type="java.lang.Boolean" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<p>${label} <input name="${name}" value="<c:out value='${proxyForm.map[name]}'/>"/>
<c:if test="${error}"><span class="error">required</span></c:if></p>
