<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Logon</title></head>
<body>
<h1>Web administration console: logon</h1>
<c:if test="${logonError}"><p class="error">Wrong user or password</p></c:if>
<form method="post" action="Logon.do">
    User <input name="user"/> Password <input type="password" name="password"/> <input type="submit" value="Logon"/>
</form>
</body>
</html>
