/*
 * Turns servlet session creation and destruction into Spring application events and forwards
 * request events to Spring's RequestContextListener. Each session handler loads an event class by
 * name, builds it with its HttpSession constructor and publishes it on the root web application
 * context. If the class is not on the classpath the handler does nothing, and errors while
 * building or publishing are logged instead of thrown.
 */
package com.lornelix.spring.webapp;

import com.lornelix.spring.Log;

import java.lang.reflect.Constructor;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.context.ApplicationEvent;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SessionListener implements HttpSessionListener, ServletRequestListener {

	/**
	 * Binds each request to its thread so RequestContextHolder can see it while the request runs.
	 */
	private ServletRequestListener servletRequestListener = new RequestContextListener();

	public void sessionCreated(HttpSessionEvent se) {
		WebApplicationContext wac = WebApplicationContextUtils.getWebApplicationContext(se
				.getSession().getServletContext());

		Class<?> evClazz = null;
		try {
			try {
				// A load failure leaves evClazz null, so applications without this event class
				// skip publishing quietly.
				evClazz = ClassUtils.forName(
						"org.springframework.security.ui.session.HttpSessionCreatedEvent",
						ClassUtils.getDefaultClassLoader());
			} catch (Throwable ea) {
			}

			if (evClazz != null) {
				// Only a constructor taking a single HttpSession is used; if none exists no event
				// is sent.
				Constructor<?> evConstructor = ClassUtils.getConstructorIfAvailable(evClazz,
						HttpSession.class);
				if (evConstructor != null) {
					ApplicationEvent appEvent = (ApplicationEvent) evConstructor.newInstance(se
							.getSession());
					wac.publishEvent(appEvent);
				}
			}
		} catch (Throwable e) {
			Log.error("Occur an error when HttpSessionCreatedEvent creating:", e);
		}
	}

	public void sessionDestroyed(HttpSessionEvent se) {
		WebApplicationContext wac = WebApplicationContextUtils.getWebApplicationContext(se
				.getSession().getServletContext());

		Class<?> evClazz = null;
		try {
			try {
				evClazz = ClassUtils.forName(
						"org.springframework.security.ui.session.HttpSessionDestroyedEvent",
						ClassUtils.getDefaultClassLoader());
			} catch (Throwable ea) {
			}
			// Same steps as sessionCreated, with the destroyed-event class.
			if (evClazz != null) {
				Constructor<?> evConstructor = ClassUtils.getConstructorIfAvailable(evClazz,
						HttpSession.class);
				if (evConstructor != null) {
					ApplicationEvent appEvent = (ApplicationEvent) evConstructor.newInstance(se
							.getSession());
					wac.publishEvent(appEvent);
				}
			}
		} catch (Throwable e) {
			Log.error("Occur an error when HttpSessionDestroyedEvent destroying:", e);
		}
	}

	public void requestDestroyed(ServletRequestEvent sre) {
		servletRequestListener.requestDestroyed(sre);
	}

	public void requestInitialized(ServletRequestEvent sre) {
		servletRequestListener.requestInitialized(sre);
	}
}
