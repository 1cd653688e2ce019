<%@ include file="header.jsp" %>
<h1>Services of <c:out value="${wsdlFile}"/></h1>
<ul>
<c:forEach items="${wsdlServices}" var="service">
    <li><c:out value="${service.QName}"/>
    <ul>
    <c:forEach items="${service.endpoints}" var="endpoint">
        <c:url var="choose" value="AddInternalServiceWsdl.do"><c:param name="serviceName" value="${service.QName}"/>
            <c:param name="endpointName" value="${endpoint.name}"/><c:param name="wsdlFile" value="${wsdlFile}"/></c:url>
        <li><a href="${choose}"><c:out value="${endpoint.name}"/></a> (<c:out value="${endpoint.binding.transportProtocol}"/>)</li>
    </c:forEach>
    </ul></li>
</c:forEach>
</ul>
</body>
</html>
