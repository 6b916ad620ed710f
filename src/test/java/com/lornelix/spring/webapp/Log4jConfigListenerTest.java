/*
 * Checks that Log4jConfigListener records the log4j file location and refresh interval as system
 * properties on startup, and that it rejects bad intervals or a missing location without leaving
 * either property behind. The context's base path is a temporary folder holding a small
 * log4j.properties.
 */
package com.lornelix.spring.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;

public class Log4jConfigListenerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MockServletContext servletContext;

	private File config;

	@Before
	public void setUp() throws Exception {
		// System properties are JVM wide, so leftovers from another test or run are removed first.
		clearProperties();
		config = folder.newFile("log4j.properties");
		FileWriter writer = new FileWriter(config);
		writer.write("log4j.rootLogger=WARN, console\n"
				+ "log4j.appender.console=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.console.layout=org.apache.log4j.SimpleLayout\n");
		writer.close();
		// The file-system loader lets /log4j.properties resolve to the file in the temporary
		// folder.
		servletContext = new MockServletContext("file:" + folder.getRoot().getAbsolutePath(),
				new FileSystemResourceLoader());
		// Keeps the listener from exposing the web app root for this test.
		servletContext.addInitParameter("log4jExposeWebAppRoot", "false");
		servletContext.addInitParameter("log4jConfigLocation", "/log4j.properties");
	}

	@After
	public void clearProperties() {
		// Also runs after each test, so neither property leaks into later tests.
		System.clearProperty("dits.log4j.config.location");
		System.clearProperty("dits.log4j.config.interval");
	}

	@Test
	public void startupRecordsLocationAndInterval() {
		servletContext.addInitParameter("log4jRefreshInterval", "10000");
		new Log4jConfigListener().contextInitialized(new ServletContextEvent(servletContext));
		// The location is recorded as the file's absolute path and the interval as given.
		assertEquals(config.getAbsolutePath(), System.getProperty("dits.log4j.config.location"));
		assertEquals("10000", System.getProperty("dits.log4j.config.interval"));
	}

	@Test
	public void rejectsBadSettings() {
		// An interval of 60000 is rejected, as is one that is not a number.
		assertRejected("60000");
		assertRejected("soon");
		// A fresh context has no location parameter, so even the accepted 10000 must fail.
		servletContext = new MockServletContext();
		assertRejected("10000");
	}

	private void assertRejected(String interval) {
		servletContext.addInitParameter("log4jRefreshInterval", interval);
		try {
			new Log4jConfigListener().contextInitialized(new ServletContextEvent(servletContext));
			fail("interval " + interval + " must be rejected");
		} catch (IllegalArgumentException expected) {
		}
		// A rejected startup must leave neither property set.
		assertNull(System.getProperty("dits.log4j.config.location"));
		assertNull(System.getProperty("dits.log4j.config.interval"));
	}
}
