/*
 * Checks that DelegatingProxyFilter binds the root web application context for ContextUtils only
 * while the filter chain runs, and that the previous binding comes back both after a normal return
 * and after the chain throws.
 */
package com.lornelix.spring.webapp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lornelix.spring.ContextUtils;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class DelegatingProxyFilterTest {

	private StaticWebApplicationContext root;

	private DelegatingProxyFilter filter;

	private ApplicationContext seen;

	@Before
	public void setUp() throws Exception {
		MockServletContext servletContext = new MockServletContext();
		root = new StaticWebApplicationContext();
		root.setServletContext(servletContext);
		// The static context must be refreshed before it is used.
		root.refresh();
		// The context is stored under Spring's standard root attribute before init, and the tests
		// expect the filter to bind exactly this instance.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
		filter = new DelegatingProxyFilter();
		filter.init(new MockFilterConfig(servletContext));
	}

	@Test
	public void bindsRootContextForTheChainOnly() throws Exception {
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response) {
				// Records what ContextUtils returns at the moment the chain runs.
				seen = ContextUtils.getApplicationContext();
			}
		});
		assertSame(root, seen);
		// Nothing was bound before the call, so after it the binding must be gone again.
		assertNull(ContextUtils.getApplicationContext());
	}

	@Test
	public void restoresPreviousValueWhenChainThrows() throws Exception {
		try {
			filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new FilterChain() {
				public void doFilter(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response)
						throws ServletException {
					seen = ContextUtils.getApplicationContext();
					// The chain fails after the context has been read, so the test sees both the
					// binding and the cleanup.
					throw new ServletException("chain failed");
				}
			});
			// Reached only if the filter swallowed the chain's exception.
			fail("the chain's exception must come through");
		} catch (ServletException expected) {
		}
		assertSame(root, seen);
		// Even on failure the thread is left with no context bound.
		assertNull(ContextUtils.getApplicationContext());
	}
}
