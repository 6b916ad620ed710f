/*
 * Narrows InternalResourceViewResolver so it only accepts view names beginning with
 * viewNamePrefix, default "/jsp/", leaving other names to later resolvers.
 */
package com.lornelix.spring.webapp;

import java.util.Locale;

import org.springframework.util.StringUtils;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

public class JspResourceViewResolver extends InternalResourceViewResolver {

	private String viewNamePrefix = "/jsp/";

	public String getViewNamePrefix() {
		return viewNamePrefix;
	}

	public void setViewNamePrefix(String viewNamePrefix) {
		this.viewNamePrefix = viewNamePrefix;
	}

	@Override
	protected boolean canHandle(String viewName, Locale locale) {
		boolean result = super.canHandle(viewName, locale);
		// A blank prefix disables the check; with "/jsp/", the name "jsp/home" is rejected.
		if (result && StringUtils.hasText(getViewNamePrefix()))
			result = viewName.startsWith(getViewNamePrefix());
		return result;
	}
}
