<jsp:useBean id="adminSession" scope="session" class="org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession"/>
<jsp:setProperty name="adminSession" property="selectedMenu" value="proxyService"/>
<%@ include file="WEB-INF/jsp/header.jsp" %>
<h1>Proxy service: upload a WSDL</h1>
<form method="post" action="AddWsdl.do" enctype="multipart/form-data">
    <input type="file" name="theFile"/>
    <label><input type="checkbox" name="internal" value="true" checked="checked"/> Internal</label>
    <input type="submit" value="Upload"/>
</form>
</body>
</html>
