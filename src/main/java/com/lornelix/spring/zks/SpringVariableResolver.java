/*
 * Expression variable resolver that exposes the web application's Spring context. The exact name
 * 'spring' yields the context itself. A name of 'spring' followed by '$', '_' or '.' and at least
 * one more character yields the bean named by the rest, or null if no such bean exists. Other
 * names return null before the context is looked up.
 */
package com.lornelix.spring.zks;

import com.lornelix.utils.StringUtils;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.util.ObjectUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.xel.VariableResolver;
import org.zkoss.xel.XelException;
import org.zkoss.zk.ui.Executions;

/**
 * zk的变量化分析器
 * <p>
 * 可以配合ZK EL语法
 * </p>
 *
 */
public class SpringVariableResolver implements VariableResolver {

	/**
	 * 变量前缀
	 */
	protected static final String SPRING_VAR_PREFIX = "spring";

	public Object resolveVariable(String name) throws XelException {
		if ((!StringUtils.hasText(name)) || !name.startsWith(SPRING_VAR_PREFIX)) {
			return null;
		}
		// The context is reached through the current execution's desktop, so resolution runs
		// within a ZK execution.
		ServletContext sct = Executions.getCurrent().getDesktop().getWebApp().getServletContext();
		ApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(sct);
		if (ObjectUtils.nullSafeEquals(SPRING_VAR_PREFIX, name)) {
			return ctx;
		}
		Object result = null;
		// For example 'spring.userService' has '.' after the prefix and becomes 'userService';
		// 'spring.' is too short and 'springFoo' lacks a separator, so both give null.
		if (name.length() > (SPRING_VAR_PREFIX.length() + 1)
				&& (name.charAt(SPRING_VAR_PREFIX.length()) == '$' || name.charAt(SPRING_VAR_PREFIX.length()) == '_' || name.charAt(SPRING_VAR_PREFIX.length()) == '.')) {
			// Any failure during the lookup, including a missing context, throws XelException.
			try {
				name = name.substring(SPRING_VAR_PREFIX.length() + 1, name.length());
				if (ctx.containsBean(name)) {
					result = ctx.getBean(name);
				}
			} catch (Exception e) {
				throw new XelException(e.getMessage(), e);
			}
		}
		return result;
	}
}
