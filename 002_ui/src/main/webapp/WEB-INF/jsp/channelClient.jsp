<%@ include file="header.jsp" %>
<c:set var="server" value="${channelClientForm.map.server}"/>
<c:set var="state" value="${channelClientForm.map.channelClientState}"/>
<h1>Channel client of server <c:out value="${server}"/></h1>
<c:if test="${not empty state}">
    <p>State: <c:out value="${state}"/>
    <c:if test="${state != 'Started'}">
        <c:url var="start" value="StartChannelClient.do"><c:param name="server" value="${server}"/></c:url>
        <a href="${start}">Start</a>
    </c:if></p>
</c:if>
<form id="send" method="post" action="SendMessage.do" target="_blank">
    <input type="hidden" name="server" value="<c:out value='${server}'/>"/>
    <p>Service <input name="service" size="50"/> Interface <input name="interface" size="50"/></p>
    <p>Endpoint <input name="endpoint"/> Operation <input name="operation"/>
    MEP <select name="mep"><option>InOut</option><option>InOnly</option></select></p>
    <p><textarea name="content" rows="8" cols="80"></textarea></p>
    <input type="submit" value="Send"/>
    <input type="button" value="Send sync (Ajax)" onclick="send(SendAjaxMessage.sendSyncMessage, gotMsgResponse)"/>
    <input type="button" value="Send async (Ajax)" onclick="send(SendAjaxMessage.sendASyncMessage, function() {})"/>
</form>
<div id="response"></div>
<script src="dwr/engine.js"></script>
<script src="dwr/interface/SendAjaxMessage.js"></script>
<script>
dwr.engine.setActiveReverseAjax(true);
dwr.engine.setErrorHandler(function(message) {
    document.getElementById('response').textContent = 'Error: ' + message;
});
function send(call, callback) {
    var f = document.getElementById('send');
    call(f.server.value, f['interface'].value, f.service.value, f.endpoint.value, f.operation.value,
        f.mep.value, f.content.value, callback);
}
// the content comes HTML-encoded
function gotMsgResponse(msg) {
    var response = document.getElementById('response');
    response.innerHTML = '<p></p><pre>' + (msg.content || '') + '</pre>';
    response.firstChild.textContent = 'Type: ' + msg.type + ', service ' + msg.destService + ', interface '
        + msg.destInterface + ', endpoint ' + msg.destEndpoint;
}
</script>
</body>
</html>
