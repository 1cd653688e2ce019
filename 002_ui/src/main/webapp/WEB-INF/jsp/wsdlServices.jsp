<%@ include file="header.jsp" %>
<h1>Services of <c:out value="${wsdlFile}"/></h1>
<%@ include file="wsdlServiceList.jspf" %>
</body>
</html>
