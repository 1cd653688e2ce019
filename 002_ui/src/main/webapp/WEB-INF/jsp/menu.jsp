<%@ include file="header.jsp" %>
<h1>Channel client: domain <c:out value="${menuForm.map.domain.name}"/></h1>
<c:forEach items="${menuForm.map.domain.subdomains}" var="subdomain">
    <h2>Subdomain <c:out value="${subdomain.key}"/></h2>
    <ul>
    <c:forEach items="${subdomain.value}" var="server">
        <c:url var="show" value="ShowChannelClient.do"><c:param name="server" value="${server.name}"/></c:url>
        <li><a href="${show}"><c:out value="${server.name}"/></a> (<c:out value="${server.address}"/>)
            <br/>Components: <c:forEach items="${server.components}" var="item"><c:out value="${item.key}"/> <c:out value="${item.value}"/>; </c:forEach>
            <br/>Service assemblies: <c:forEach items="${server.serviceAssemblies}" var="item"><c:out value="${item.key}"/> <c:out value="${item.value}"/>; </c:forEach>
        </li>
    </c:forEach>
    </ul>
</c:forEach>
</body>
</html>
