<%@ include file="header.jsp" %>
<h1>Proxy <c:out value="${proxyForm.map.proxyName}"/> deployed</h1>
<p>The service assembly of <c:out value="${wsdlFile}"/> is deployed and started: see the <a href="ShowMenu.do">domain</a>.</p>
</body>
</html>
