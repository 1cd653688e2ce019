<%@ include file="header.jsp" %>
<%@ taglib prefix="proxy" tagdir="/WEB-INF/tags" %>
<c:set var="form" value="${proxyForm.map}"/>
<h1>Internal proxy of endpoint <c:out value="${sessionScope.endpointName}"/> (<c:out value="${wsdlFile}"/>)</h1>
<form method="post" action="AddInternalProxyService.do">
    <proxy:field name="proxyName" label="Proxy name" error="${errorProxyName}"/>
    <proxy:field name="timeout" label="Timeout" error="${errorTimeout}"/>
    <p><label><input type="checkbox" name="soap" value="true" <c:if test="${form.soap}">checked="checked"</c:if>/> SOAP</label>
    <label><input type="checkbox" name="rest" value="true" <c:if test="${form.rest}">checked="checked"</c:if>/> REST</label>
    <c:if test="${errorProtocol}"><span class="error">choose at least one protocol</span></c:if></p>
    <proxy:field name="consumeSUName" label="SOAP service unit" error="${errorConsumeSUName}"/>
    <proxy:field name="consumeURI" label="SOAP URI" error="${errorConsumeURI}"/>
    <proxy:field name="restconsumeSUName" label="REST service unit" error="${errorRestConsumeSUName}"/>
    <proxy:field name="restconsumeURI" label="REST URI" error="${errorRestConsumeURI}"/>
    <proxy:field name="restNSURI" label="REST namespace URI"/>
    <proxy:field name="restNSPrefix" label="REST namespace prefix"/>
    <proxy:field name="restRMPrefixResponse" label="REST prefix removed from the response"/>
    <p>Server <select name="deployServer">
    <c:forEach items="${adminSession.domain.subdomains}" var="subdomain"><c:forEach items="${subdomain.value}" var="server">
        <c:set var="value" value="${adminSession.domain.name}.${subdomain.key}.server${server.name}"/>
        <option value="<c:out value='${value}'/>" <c:if test="${value == form.deployServer}">selected="selected"</c:if>><c:out value="${server.name}"/></option>
    </c:forEach></c:forEach>
    </select> <c:if test="${errorServer}"><span class="error">required</span></c:if></p>
    <input type="submit" value="Deploy"/>
</form>
<%@ include file="wsdlServiceList.jspf" %>
</body>
</html>
