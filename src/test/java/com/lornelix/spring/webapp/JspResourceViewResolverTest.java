/*
 * Checks that JspResourceViewResolver resolves only view names carrying its prefix, building the
 * URL from the name plus the suffix, and that an empty prefix lets every name through.
 */
package com.lornelix.spring.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.view.InternalResourceView;

public class JspResourceViewResolverTest {

	private JspResourceViewResolver resolver;

	@Before
	public void setUp() {
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.setServletContext(new MockServletContext());
		context.refresh();
		resolver = new JspResourceViewResolver();
		resolver.setSuffix(".jsp");
		// Setting the application context initialises the resolver, so views can be resolved
		// afterwards.
		resolver.setApplicationContext(context);
	}

	@Test
	public void resolvesOnlyNamesWithThePrefix() throws Exception {
		InternalResourceView view = (InternalResourceView) resolver.resolveViewName("/jsp/home", Locale.ENGLISH);
		// The prefix stays part of the URL; only the suffix is added.
		assertEquals("/jsp/home.jsp", view.getUrl());
		// A null result lets another resolver in the chain handle the name.
		assertNull(resolver.resolveViewName("home", Locale.ENGLISH));
	}

	@Test
	public void blankPrefixResolvesEveryName() throws Exception {
		// With an empty prefix even a bare name resolves, giving home.jsp.
		resolver.setViewNamePrefix("");
		InternalResourceView view = (InternalResourceView) resolver.resolveViewName("home", Locale.ENGLISH);
		assertEquals("home.jsp", view.getUrl());
	}
}
