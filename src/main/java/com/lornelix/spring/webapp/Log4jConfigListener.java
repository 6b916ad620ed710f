/*
 * Checks the log4jConfigLocation and log4jRefreshInterval init parameters before handing over to
 * Spring's Log4jConfigListener, then publishes the resolved location and the interval as system
 * properties. Any failure, including a missing parameter, is rethrown from contextInitialized as
 * IllegalArgumentException.
 */
package com.lornelix.spring.webapp;

import java.io.FileNotFoundException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.util.Assert;
import org.springframework.util.ResourceUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.SystemPropertyUtils;
import org.springframework.web.util.WebUtils;

public class Log4jConfigListener extends org.springframework.web.util.Log4jConfigListener
		implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		String location = servletContext.getInitParameter("log4jConfigLocation");
		String intervalStr = servletContext
				.getInitParameter("log4jRefreshInterval");
		try {
			try {
				// URL-style locations such as classpath: ones pass unchanged; others get ${...}
				// placeholders resolved from system properties and become a real file path.
				if (location != null && !ResourceUtils.isUrl(location)) {
					location = SystemPropertyUtils.resolvePlaceholders(location);
					location = WebUtils.getRealPath(servletContext, location);
				}
			} catch (FileNotFoundException ex) {
				throw new IllegalArgumentException(ex.getMessage());
			}

			Assert.hasText(location);
			Assert.hasText(intervalStr);
			if (StringUtils.hasText(intervalStr)) {
				try {
					Long.parseLong(intervalStr);
				} catch (Exception e) {
					throw new IllegalArgumentException();
				}
				long interval = Long.parseLong(intervalStr);
				// The interval must parse as a long no greater than 30000; "60000" or "abc" fails
				// here.
				Assert.isTrue(interval <= 30000L);
			}
			super.contextInitialized(event);

			// Set only after the parent listener has succeeded.
			System.setProperty("dits.log4j.config.location", location);
			System.setProperty("dits.log4j.config.interval", intervalStr);
		} catch (Throwable e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		super.contextDestroyed(event);
	}
}
