/*
 * Makes the root web application context reachable through ContextUtils for the length of each
 * request, then puts back whatever the thread held before. ContextUtils' thread-local is private
 * and has no setter, so doFilter reads the field reflectively, sets the value, runs the rest of
 * the chain and restores the old value in a finally block. That way a pooled thread does not carry
 * this request's context into later work.
 */
package com.lornelix.spring.webapp;

import com.lornelix.spring.ContextUtils;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.GenericFilterBean;

public class DelegatingProxyFilter extends GenericFilterBean implements ServletContextAware,
		InitializingBean {

	/**
	 * Try to find a WebApplicationContext in the ServletContext.
	 * 
	 * @see org.springframework.web.context.support.WebApplicationContextUtils#getWebApplicationContext
	 */
	protected WebApplicationContext findWebApplicationContext() {

		// Returns null when no root context is registered; doFilter then passes the request on
		// without binding anything.
		return WebApplicationContextUtils.getWebApplicationContext(getServletContext());
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		ApplicationContext ctx = findWebApplicationContext();

		ThreadLocal<ApplicationContext> tlc = null;
		ApplicationContext oldAppCtx = null;
		try {
			if (ctx != null) {
				Field clf = null;
				try {
					clf = ContextUtils.class.getDeclaredField("contextLocal");
				} catch (Exception e) {
					throw new IllegalStateException(e.getMessage(), e);
				}

				boolean oldAcs = clf.isAccessible();
				clf.setAccessible(true);
				tlc = (ThreadLocal<ApplicationContext>) clf.get(null);

				if (tlc != null) {
					oldAppCtx = tlc.get();
					tlc.set(ctx);
				}
				clf.setAccessible(oldAcs);
			}
			chain.doFilter(request, response);
		} catch (IllegalArgumentException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new ServletException(e.getMessage(), e);
		} finally {
			// Runs even if the chain throws; the conditions match the branch that set the value,
			// so nothing is written when no context was bound.
			if (ctx != null && tlc != null) {
				tlc.set(oldAppCtx);
			}
		}
	}

	@Override
	public void afterPropertiesSet() throws ServletException {
		super.afterPropertiesSet();
	}
}
