/*
 * Does for ZK event threads what DelegatingProxyFilter does per request: init reflectively sets
 * ContextUtils' private thread-local to the root web application context and saves the former
 * value in lc_oldAppCtx. Cleanup or abortResume writes that saved value back. Both calls must
 * happen on the same thread, because the saved value is itself thread-local. The constructor must
 * run inside a ZK execution, where it captures the servlet context and the event-thread setting
 * from the current desktop's WebApp.
 */
package com.lornelix.spring.webapp.zks;

import com.lornelix.spring.ContextUtils;

import java.lang.reflect.Field;
import java.util.List;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventThreadCleanup;
import org.zkoss.zk.ui.event.EventThreadInit;
import org.zkoss.zk.ui.event.EventThreadResume;

/**
 * Binds the web application context into ContextUtils on ZK event threads, and restores the
 * previous value when the event finishes.
 */
public class ThreadContextInterceptor implements EventThreadInit, EventThreadCleanup,
		EventThreadResume {

	/**
	 * Previous ContextUtils value per thread; cleared after each cleanup so it is not carried to
	 * the next event on that thread.
	 */
	private static ThreadLocal<ApplicationContext> lc_oldAppCtx = new ThreadLocal<ApplicationContext>();

	private boolean threadEnabled;

	private ServletContext servletContext;

	public ThreadContextInterceptor() {
		// Needs a current execution with a desktop; the else branch rejects a WebApp that has no
		// servlet context.
		WebApp app = Executions.getCurrent().getDesktop().getWebApp();
		servletContext = app.getServletContext();
		if (app != null && servletContext != null) {
			threadEnabled = app.getConfiguration().isEventThreadEnabled();
		} else {
			throw new IllegalStateException("必须运行在ZK Web环境下");
		}
	}

	/**
	 * Try to find a WebApplicationContext in the ServletContext.
	 * 
	 * @see org.springframework.web.context.support.WebApplicationContextUtils#getWebApplicationContext
	 */
	protected WebApplicationContext findWebApplicationContext() {
		return WebApplicationContextUtils.getWebApplicationContext(servletContext);
	}

	public void prepare(Component comp, Event event) throws Exception {
		// nothing.
	}

	public boolean init(Component comp, Event event) throws Exception {
		setupEventThreadContext();
		// Returning true lets ZK go on processing the event.
		return true;
	}

	public void cleanup(Component comp, Event evt, List errs) throws Exception {
		cleanEventThreadContext();
	}

	public void complete(Component comp, Event evt) throws Exception {
		// nothing;
	}

	/**
	 * Restores the saved context just as cleanup does.
	 */
	public void abortResume(Component comp, Event evt) throws Exception {
		cleanEventThreadContext();
	}

	public void afterResume(Component comp, Event evt) throws Exception {
		// nothing: the resumed handler runs on the same event thread, which keeps the context that
		// init bound until cleanup restores the saved one.
	}

	public void beforeResume(Component comp, Event evt) throws Exception {
		// nothing.
	}

	protected void setupEventThreadContext() {
		ApplicationContext ctx = findWebApplicationContext();

		ThreadLocal<ApplicationContext> tlc = null;
		ApplicationContext oldAppCtx = null;
		if (ctx != null) {
			Field clf = null;
			try {
				clf = ContextUtils.class.getDeclaredField("contextLocal");
			} catch (Exception e) {
				throw new IllegalStateException(e.getMessage(), e);
			}

			boolean oldAcs = clf.isAccessible();
			clf.setAccessible(true);
			try {
				tlc = (ThreadLocal<ApplicationContext>) clf.get(null);
			} catch (Exception e) {
				throw new IllegalStateException(e.getMessage(), e);
			} finally {
				// Reset in finally so the accessibility flag returns to its old state even when
				// the read fails.
				clf.setAccessible(oldAcs);
			}
			if (tlc != null) {
				oldAppCtx = tlc.get();
				tlc.set(ctx);
			}
		}

		// Recorded even when no context was found; oldAppCtx is then null, and cleanup sets
		// ContextUtils' value to null.
		lc_oldAppCtx.set(oldAppCtx);
	}

	protected void cleanEventThreadContext() {
		ThreadLocal<ApplicationContext> tlc = null;
		Field clf = null;
		try {
			clf = ContextUtils.class.getDeclaredField("contextLocal");
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		boolean oldAcs = clf.isAccessible();
		clf.setAccessible(true);
		try {
			tlc = (ThreadLocal<ApplicationContext>) clf.get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		} finally {
			clf.setAccessible(oldAcs);
		}

		if (tlc != null)
			tlc.set(lc_oldAppCtx.get());
		lc_oldAppCtx.set(null);
	}

	public boolean isThreadEnabled() {
		return threadEnabled;
	}
}
