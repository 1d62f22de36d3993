/*
 * Runs DumpFilter in embedded Jetty in front of an echo servlet and checks both what the client
 * receives and what the filter logs. startServer sends the filter's logger to a handler that
 * collects records in memory, and maps the filter four times with different init parameters: INFO,
 * no request dump, no response dump and an unparsable level. Each test posts or gets through one
 * of those prefixes, then reads the collected records, which clearLog empties before every test.
 * The /headers path without prefix gives an unfiltered baseline to compare against.
 */
package com.nortetix.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DumpFilterTest {
	/**
	 * The same logger the filter writes to, found by the filter's class name.
	 */
	private static final Logger dumpLog = Logger.getLogger(DumpFilter.class.getName());
	/**
	 * Synchronized because the handler is called on Jetty's request threads while the test thread
	 * reads the list.
	 */
	private static final List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());
	private static Server server;
	private static int port;

	/**
	 * Reads the whole body and answers 201 with a header and the body's length and text; a path
	 * ending in /missing is answered with sendError, one ending in /headers with typed headers, a
	 * cookie and Latin-1 text, one ending in /form with its parameters and one ending in /reader with
	 * the body read through getReader.
	 */
	public static class EchoServlet extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (req.getRequestURI().endsWith("/missing")) {
				resp.sendError(404);
				return;
			}
			if (req.getRequestURI().endsWith("/headers")) {
				// Set and added date and int headers, with two X-Count values, so the log has to
				// show typed headers and not only string ones.
				resp.setDateHeader("Last-Modified", 1700000000000L);
				resp.addDateHeader("X-Seen", 1700000000000L);
				resp.setIntHeader("X-Count", 5);
				resp.addIntHeader("X-Count", 6);
				Cookie cookie = new Cookie("id", "42");
				cookie.setPath("/app");
				cookie.setHttpOnly(true);
				resp.addCookie(cookie);
				// Latin-1 output: "café" becomes four bytes, with é as one byte, so any change of
				// charset by the filter would show in the byte comparison.
				resp.setContentType("text/plain; charset=ISO-8859-1");
				resp.getWriter().write("caf\u00e9");
				return;
			}
			if (req.getRequestURI().endsWith("/form")) {
				resp.getWriter().write(req.getParameter("q") + " " + String.join(",", req.getParameterValues("name")));
				return;
			}
			if (req.getRequestURI().endsWith("/reader")) {
				resp.getWriter().write(req.getReader().readLine());
				return;
			}
			// The body is read as raw bytes and echoed with its length, so "hello body" comes back
			// as "read 10: hello body".
			byte[] body = req.getInputStream().readAllBytes();
			resp.setStatus(201);
			resp.setHeader("X-Echo", "yes");
			resp.setContentType("text/plain");
			resp.getWriter().write("read " + body.length + ": " + new String(body, "UTF-8"));
		}
	}

	/**
	 * Maps DumpFilter to the pattern for plain requests only; params are name, value pairs of init
	 * parameters.
	 */
	private static void mapFilter(ServletContextHandler context, String urlPattern, String... params) {
		FilterHolder holder = context.addFilter(DumpFilter.class, urlPattern, EnumSet.of(DispatcherType.REQUEST));
		for (int i = 0; i < params.length; i += 2) {
			holder.setInitParameter(params[i], params[i + 1]);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Keeps records away from the console; FINE lets the default level through, as
		// unparsableLogLevelKeepsFine needs.
		dumpLog.setUseParentHandlers(false);
		dumpLog.setLevel(Level.FINE);
		dumpLog.addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		mapFilter(context, "/info/*", "logLevel", "INFO");
		mapFilter(context, "/noRequest/*", "logLevel", "INFO", "dumpRequest", "false");
		mapFilter(context, "/noResponse/*", "logLevel", "INFO", "dumpResponse", "FALSE");
		// "LOUD" is no level name, which must leave the filter logging at FINE.
		mapFilter(context, "/badLevel/*", "logLevel", "LOUD");
		// The servlet takes every path, so prefixes without a filter, such as /headers, reach it
		// unfiltered.
		context.addServlet(EchoServlet.class, "/*");
		server.setHandler(context);
		server.start();
		// Port 0 was asked for, so the actual port is read from the started server.
		port = server.getURI().getPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void clearLog() {
		records.clear();
	}

	private static HttpURLConnection post(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app" + path).openConnection();
		// Writing to the output stream turns the connection into a POST; the request is sent when
		// the response is first read.
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return c;
	}

	private static String bodyOf(HttpURLConnection c) throws IOException {
		// For 400 and up getInputStream throws, so the body is read from the error stream instead.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Asserts the level of the record at index and returns its message; the request record is at 0
	 * and the response at 1.
	 */
	private static String logged(int index, Level level) {
		assertEquals(level, records.get(index).getLevel());
		return records.get(index).getMessage();
	}

	@Test
	public void passesRequestAndResponseOnAndLogsBoth() throws IOException {
		HttpURLConnection c = post("/info/x", "hello body");
		assertEquals("read 10: hello body", bodyOf(c));
		assertEquals(201, c.getResponseCode());
		assertEquals("yes", c.getHeaderField("X-Echo"));
		assertEquals(2, records.size());
		String request = logged(0, Level.INFO);
		assertTrue(request, request.startsWith("---> REQUEST") && request.contains(": POST /app/info/x\n"));
		// "hello body" is 10 bytes, so the logged Content-Length is 10, and the logged request
		// ends with the body itself.
		assertTrue(request, request.contains("\nContent-Length: 10\n") && request.endsWith("\nhello body"));
		String response = logged(1, Level.INFO);
		assertTrue(response, response.startsWith("<--- RESPONSE for POST /app/info/x"));
		// The response log holds status, method and URI, then headers one per line, then the body.
		assertTrue(response, response.contains("): 201 POST /app/info/x\nX-Echo: yes\nContent-type: text/plain\nread 10: hello body"));
	}

	/**
	 * The client gets the same headers and body bytes through the filter as without it, while the
	 * log shows the typed headers and the cookie as before.
	 */
	@Test
	public void responseReachesClientUnchanged() throws IOException {
		HttpURLConnection direct = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app/headers").openConnection();
		HttpURLConnection filtered = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app/info/headers").openConnection();
		try (InputStream in = direct.getInputStream(); InputStream fin = filtered.getInputStream()) {
			byte[] body = in.readAllBytes();
			assertEquals("caf\u00e9", new String(body, "ISO-8859-1"));
			assertEquals(new String(body, "ISO-8859-1"), new String(fin.readAllBytes(), "ISO-8859-1"));
		}
		// Header maps must be equal apart from Date, which headersOf drops because it can change
		// between the two requests.
		assertEquals(headersOf(direct), headersOf(filtered));
		String response = logged(1, Level.INFO);
		// The date header is logged in the form of Date.toString, not as the HTTP date sent to the
		// client.
		assertTrue(response, response.contains("\nLast-Modified: " + new Date(1700000000000L) + "\n"));
		assertTrue(response, response.contains("\nX-Count: 6\n") && response.contains("\nSet-Cookie: id=42\n"));
	}

	private static Map<String, List<String>> headersOf(HttpURLConnection c) {
		Map<String, List<String>> headers = new HashMap<String, List<String>>(c.getHeaderFields());
		headers.remove("Date");
		return headers;
	}

	/**
	 * With the body buffered for the log, the chain still reads a form's fields and a body through
	 * getReader.
	 */
	@Test
	public void bufferedBodyReadsAsFormOrThroughReader() throws IOException {
		// The query gives q=1 and the form body gives two name values, "+" decoding to a space, so
		// the reply is "1 Ann Lee,Bo".
		assertEquals("1 Ann Lee,Bo", bodyOf(post("/info/form?q=1", "name=Ann+Lee&name=Bo")));
		assertEquals("one line", bodyOf(post("/info/reader", "one line")));
	}

	@Test
	public void dumpRequestOrDumpResponseFalseSkipsThatPart() throws IOException {
		// With dumpRequest false only the response record is written; the echo is unaffected.
		HttpURLConnection c = post("/noRequest/x", "abc");
		assertEquals("read 3: abc", bodyOf(c));
		assertEquals(1, records.size());
		assertTrue(logged(0, Level.INFO).startsWith("<--- RESPONSE for POST /app/noRequest/x"));

		records.clear();
		// dumpResponse given as "FALSE" in upper case also turns the response dump off, while the
		// client still gets status, header and body.
		c = post("/noResponse/x", "abc");
		assertEquals("read 3: abc", bodyOf(c));
		assertEquals(201, c.getResponseCode());
		assertEquals("yes", c.getHeaderField("X-Echo"));
		assertEquals(1, records.size());
		assertTrue(logged(0, Level.INFO).startsWith("---> REQUEST"));
	}

	@Test
	public void unparsableLogLevelKeepsFine() throws IOException {
		assertEquals("read 3: abc", bodyOf(post("/badLevel/x", "abc")));
		assertEquals(2, records.size());
		// Both records come at FINE because the level "LOUD" could not be parsed.
		assertTrue(logged(0, Level.FINE).startsWith("---> REQUEST"));
		assertTrue(logged(1, Level.FINE).startsWith("<--- RESPONSE"));
	}

	@Test
	public void errorSentByTheChainReachesClientAndLog() throws IOException {
		HttpURLConnection c = post("/info/missing", "abc");
		// Reads the error body so the exchange finishes before the status and the log are checked.
		bodyOf(c);
		assertEquals(404, c.getResponseCode());
		assertEquals(2, records.size());
		assertTrue(logged(1, Level.INFO).contains("): 404 POST /app/info/missing"));
	}
}
