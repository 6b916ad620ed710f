/*
 * Starts the example webapp once per class in an embedded Jetty, then each test loads index.zul
 * and drives it over HTTP: request carries the session cookie and reads any status, find pulls the
 * desktop id and widget uuids out of the page, and click posts ZK AU commands. Log events are
 * captured for the whole class, so a test must clear them before counting.
 */
package com.lornelix.spring.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornelix.spring.LogCapture;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Serves src/example/webapp with its own web.xml in an embedded Jetty and drives it over HTTP as
 * the browser does: pages, then ZK AU requests that click the buttons.
 */
public class ExampleWebAppTest {

	private static Server server;

	private static String base;

	private static final LogCapture log = new LogCapture();

	private static final List<LoggingEvent> logged = log.events;

	/**
	 * Name=value of the last Set-Cookie, sent back so AU requests reach the same session and
	 * desktop; JUnit makes a new instance per test, so each test starts without one.
	 */
	private String cookie;

	/**
	 * Text that find searches; a test may append an AU response to it to reach widgets that
	 * response creates.
	 */
	private String page;

	/**
	 * Counter for the ZK-SID header, raised once per AU request.
	 */
	private int sequence;

	/**
	 * Status of the latest request, left for tests to assert after a call.
	 */
	private int status;

	@BeforeClass
	public static void startServer() throws Exception {
		log.attach();
		// Port 0 lets the system pick a free port, which is read back from the connector once the
		// server has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/example/webapp", "/");
		// Adds the Jasper initializer so the webapp's JSP views can be compiled and served.
		webapp.addBean(new ServletContextHandler.Initializer(webapp, new JettyJasperInitializer()), true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
		log.detach();
	}

	@Before
	public void openPage() throws Exception {
		// Runs before each test, so every test begins on a freshly rendered index.zul.
		page = request("/index.zul", null);
	}

	private String request(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			connection.setDoOutput(true);
			// Only AU posts carry a form, so only they get the rising sequence number.
			connection.setRequestProperty("ZK-SID", String.valueOf(++sequence));
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		status = connection.getResponseCode();
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			// Keeps the part before the first semicolon, dropping attributes such as Path.
			cookie = setCookie.split(";")[0];
		}
		// Error statuses deliver the body on the error stream, which may be null; the loop then
		// reads nothing and an empty string comes back.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	private String find(String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(page);
		// Fails the test with the pattern as message when the page lacks it, instead of returning
		// null.
		assertTrue(regex, matcher.find());
		return matcher.group(1);
	}

	/** Clicks the button with that id as often as given, in one AU request. */
	private String click(String buttonId, int times) throws Exception {
		// The uuid is the quoted value directly before the widget's {id:'...'} in the page's
		// script.
		String uuid = find("'([^']+)',\\{id:'" + buttonId + "'");
		StringBuilder form = new StringBuilder("dtid=" + find("dt:'([^']+)'"));
		// Each click becomes numbered fields; for 2 clicks the form holds cmd_0, uuid_0, data_0
		// and cmd_1, uuid_1, data_1, each with empty JSON data.
		for (int i = 0; i < times; i++) {
			form.append("&cmd_").append(i).append("=onClick&uuid_").append(i).append('=').append(uuid)
					.append("&data_").append(i).append('=').append(URLEncoder.encode("{}", "UTF-8"));
		}
		return request("/zkau", form.toString());
	}

	@Test
	public void jspViewShowsGreetingAndUnprefixedViewStaysUnresolved() throws Exception {
		assertTrue(request("/app/home", null).contains("<h1>Hello from the Spring root context</h1>"));
		// The unprefixed view is not resolved, so the request fails and status holds 500.
		assertFalse(request("/app/plain", null).contains("Hello from the Spring root context"));
		assertEquals(500, status);
	}

	@Test
	public void zulPageShowsFirstPageGreetingAndBoundLabel() {
		// Only the first page of 20 rows is rendered.
		assertTrue(page.contains("label:'Row 1'") && page.contains("label:'Row 20'"));
		assertFalse(page.contains("label:'Row 21'"));
		assertTrue(page.contains("value:'Hello from the Spring root context'"));
		assertTrue(page.contains("{id:'boundLabel',value:'45'}"));
	}

	@Test
	public void cursorCrossesPagesBothWays() throws Exception {
		// Twenty-one steps land on Row 21, the first row of page 1, so the extlistbox loads that
		// page.
		String answer = click("nextBtn", 21);
		assertTrue(answer, answer.contains("\"Selected: Row 21\"") && answer.contains("\"Active page: 1\""));
		// One step back returns to Row 20, which lies on page 0 and loads it again.
		answer = click("previousBtn", 1);
		assertTrue(answer, answer.contains("\"Selected: Row 20\"") && answer.contains("\"Active page: 0\""));
	}

	@Test
	public void eventThreadSeesSpringContext() throws Exception {
		assertTrue(click("contextBtn", 1).contains("\"Through ContextUtils: Hello from the Spring root context\""));
	}

	@Test
	public void resumedEventThreadStillSeesSpringContext() throws Exception {
		// Appending the response makes the Messagebox's widgets, among them btn1, findable by
		// click.
		page += click("askBtn", 1);
		String answer = click("btn1", 1);
		assertTrue(answer, answer.contains("\"After the Messagebox: Hello from the Spring root context\""));
	}

	@Test
	public void handlerErrorIsLogged() throws Exception {
		// The capture is shared by all tests, so earlier events are removed before counting.
		logged.clear();
		click("failBtn", 1);
		// Exactly one event shows the handler's exception is logged once.
		assertEquals(1, logged.size());
		assertEquals("The Fail button failed on purpose", logged.get(0).getThrowableInformation().getThrowable()
				.getMessage());
	}

	@Test
	public void copyAppendsListboxWithSameRows() throws Exception {
		// The clone is appended to the composer's component, and the response renders it with the
		// same first page of rows.
		String answer = click("copyBtn", 1);
		assertTrue(answer, answer.contains("'zul.sel.Listbox'") && answer.contains("label:'Row 1'")
				&& answer.contains("label:'Row 20'"));
	}
}
