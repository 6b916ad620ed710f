<%@ page contentType="text/html; charset=UTF-8" import="com.lornelix.spring.ContextUtils"%>
<html>
<head><title>lornelix-spring example</title></head>
<body>
	<h1><%= ContextUtils.getApplicationContext().getBean("greeting") %></h1>
	<p>Read through ContextUtils, bound by DelegatingProxyFilter; rendered by JspResourceViewResolver.</p>
	<p><a href="<%= request.getContextPath() %>/index.zul">The ZK page</a></p>
</body>
</html>
