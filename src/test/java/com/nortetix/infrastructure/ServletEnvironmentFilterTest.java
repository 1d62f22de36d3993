/*
 * Checks that ServletEnvironmentFilter hands the current request, response and servlet context to
 * code running inside a request, and that it finds a context by its display name. startServer
 * deploys two contexts that each have the filter and EnvironmentServlet: "shop" at /shop and an
 * unnamed one at the root. The servlet compares what the filter's static getters return with its
 * own objects and writes the results, which the test reads over HTTP.
 */
package com.nortetix.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServletEnvironmentFilterTest {
	private static Server server;
	private static int port;

	/**
	 * Reports whether the filter hands out this very request, response and context.
	 */
	public static class EnvironmentServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// Uses == so each part is true only if the filter returns these very objects, not
			// equal copies.
			resp.getWriter().write("request " + (ServletEnvironmentFilter.getRequest() == req)
					+ ", response " + (ServletEnvironmentFilter.getResponse() == resp)
					+ ", context " + (ServletEnvironmentFilter.getContext() == getServletContext())
					+ ", by name " + (ServletEnvironmentFilter.getContext("shop") == getServletContext()));
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// As a web.xml with <display-name>shop</display-name> deployed at /shop.
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/shop");
		context.setDisplayName("shop");
		// Mapped to every path for plain requests, so the filter runs before the servlet on
		// /shop/env.
		context.addFilter(ServletEnvironmentFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(EnvironmentServlet.class, "/env");
		// And one deployed at the root, whose context path is empty.
		ServletContextHandler root = new ServletContextHandler();
		root.setContextPath("/");
		root.setDisplayName("");
		root.addFilter(ServletEnvironmentFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		root.addServlet(EnvironmentServlet.class, "/env");
		// Both contexts run on one server, so a request to either can look up the other by display
		// name.
		server.setHandler(new ContextHandlerCollection(context, root));
		server.start();
		port = server.getURI().getPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void givesCurrentRequestResponseAndContext() throws IOException {
		try (InputStream in = new URL("http://127.0.0.1:" + port + "/shop/env").openStream()) {
			assertEquals("request true, response true, context true, by name true", new String(in.readAllBytes(), "UTF-8"));
		}
		try (InputStream in = new URL("http://127.0.0.1:" + port + "/env").openStream()) {
			String text = new String(in.readAllBytes(), "UTF-8");
			// Only the first three parts are checked here; "by name" asks for the shop context,
			// which is not this servlet's own.
			assertTrue(text, text.startsWith("request true, response true, context true"));
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownContextNameThrows() {
		// Called outside any request; no context is named "nope", so IllegalArgumentException is
		// expected.
		ServletEnvironmentFilter.getContext("nope");
	}
}
