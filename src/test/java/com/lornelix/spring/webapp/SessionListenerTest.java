/*
 * Checks both session listeners against a root context that holds an event recorder: session
 * creation and destruction are republished as Spring events, a missing root context is logged
 * instead of thrown, a request is bound to the thread only between its start and end, and the zks
 * listener still publishes when ZK's own handling fails.
 */
package com.lornelix.spring.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lornelix.spring.LogCapture;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequestEvent;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.ui.session.HttpSessionApplicationEvent;
import org.springframework.security.ui.session.HttpSessionCreatedEvent;
import org.springframework.security.ui.session.HttpSessionDestroyedEvent;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class SessionListenerTest {

	/** Session events the root context has published. */
	public static class EventRecorder implements ApplicationListener<HttpSessionApplicationEvent> {
		/**
		 * Events in the order the root context published them.
		 */
		final List<HttpSessionApplicationEvent> events = new ArrayList<HttpSessionApplicationEvent>();

		public void onApplicationEvent(HttpSessionApplicationEvent event) {
			events.add(event);
		}
	}

	private final LogCapture log = new LogCapture();

	private final List<LoggingEvent> logged = log.events;

	private MockServletContext servletContext = new MockServletContext();

	private StaticWebApplicationContext root = new StaticWebApplicationContext();

	@Before
	public void setUp() {
		log.attach();
		root.setServletContext(servletContext);
		// Registered before refresh, so refresh creates the recorder and adds it as a listener for
		// session events.
		root.registerSingleton("recorder", EventRecorder.class);
		root.refresh();
		// The listeners look for the root context under this attribute of the session's servlet
		// context.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
	}

	@After
	public void tearDown() {
		log.detach();
	}

	private List<HttpSessionApplicationEvent> published() {
		// The recorder is the singleton the root context built.
		return root.getBean(EventRecorder.class).events;
	}

	@Test
	public void republishesSessionEvents() {
		// Built on the servlet context holding root, so the listener can reach the context.
		MockHttpSession session = new MockHttpSession(servletContext);
		SessionListener listener = new SessionListener();
		listener.sessionCreated(new HttpSessionEvent(session));
		listener.sessionDestroyed(new HttpSessionEvent(session));
		// Creation and destruction arrive in that order, each carrying the same session.
		assertEquals(2, published().size());
		assertTrue(published().get(0) instanceof HttpSessionCreatedEvent);
		assertTrue(published().get(1) instanceof HttpSessionDestroyedEvent);
		assertSame(session, published().get(0).getSession());
		assertSame(session, published().get(1).getSession());
	}

	@Test
	public void logsMissingRootContext() {
		// The session gets its own servlet context without a root attribute; the resulting
		// NullPointerException is logged and not thrown.
		new SessionListener().sessionCreated(new HttpSessionEvent(new MockHttpSession()));
		assertEquals(1, logged.size());
		assertTrue(logged.get(0).getThrowableInformation().getThrowable() instanceof NullPointerException);
	}

	@Test
	public void bindsRequestForItsLength() {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		SessionListener listener = new SessionListener();
		listener.requestInitialized(new ServletRequestEvent(servletContext, request));
		// While the request lives, its attributes are bound to the current thread.
		assertSame(request, ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest());
		listener.requestDestroyed(new ServletRequestEvent(servletContext, request));
		// Destroying the request unbinds it, so no stale request stays on the thread.
		assertNull(RequestContextHolder.getRequestAttributes());
	}

	@Test
	public void zkListenerPublishesAndSurvivesZkFailure() {
		// An invalidated session makes ZK's own handling throw; the Spring event still goes out.
		MockHttpSession session = new MockHttpSession(servletContext);
		// Invalidating the session first makes ZK's part of the destroy step throw.
		session.invalidate();
		new com.lornelix.spring.webapp.zks.SessionListener().sessionDestroyed(new HttpSessionEvent(session));
		assertEquals(1, published().size());
		assertTrue(published().get(0) instanceof HttpSessionDestroyedEvent);
		// The single log event is that ZK failure.
		assertEquals(1, logged.size());
	}
}
