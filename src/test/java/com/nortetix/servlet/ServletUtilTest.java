/*
 * Runs ServletUtil against real requests by starting one embedded Jetty server for the whole class
 * and sending HTTP requests to it. A servlet mounted under the /shop context reads credentials
 * through ServletUtil, with "guest"/"secret" as defaults, and echoes them with its
 * context-and-servlet path. Each test builds a connection with get, which may set an Authorization
 * header, then reads the answer through bodyOf. startServer must run before any test because it
 * sets the port that get uses.
 */
package com.nortetix.servlet;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServletUtilTest {
  private static Server server;
  private static int port;

  /**
   * Answers with the credentials and its own path, or asks for Basic credentials when the scheme is another.
   */
  public static class CredentialsServlet extends HttpServlet {
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      try {
        ServletUtil.Credentials credentials = ServletUtil.credentialsForRequest(req, "guest", "secret");
        resp.getWriter().write(credentials.getUsername() + "|" + credentials.getPassword() + "|"
                + ServletUtil.contextAndServletNameNoTrailingSlash(req));
      } catch (UnsupportedAuthenticationException e) {
        ServletUtil.sendCredentialsRequest(resp, "My Realm", "Basic only");
      }
    }
  }

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the operating system choose a free port, so parallel builds do not collide.
    server = new Server(new InetSocketAddress("127.0.0.1", 0));
    ServletContextHandler context = new ServletContextHandler();
    context.setContextPath("/shop");
    context.addServlet(CredentialsServlet.class, "/auth/*");
    server.setHandler(context);
    server.start();
    // The real port is known only after start, which is why it is read here and kept in a static
    // field for get.
    port = server.getURI().getPort();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

  private static HttpURLConnection get(String authorization) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/shop/auth/a/b").openConnection();
    if (authorization != null) {
      c.setRequestProperty("Authorization", authorization);
    }
    return c;
  }

  private static String bodyOf(HttpURLConnection c) throws IOException {
    // HttpURLConnection throws from getInputStream on 4xx answers, so from 400 upward the body is
    // read from the error stream.
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
      return new String(in.readAllBytes(), "UTF-8");
    }
  }

  @Test
  public void readsBasicCredentialsSplitAtFirstColon() throws IOException {
    // "bob:pa:ss" must give user "bob" and password "pa:ss": only the first colon separates the
    // two.
    String encoded = Base64.getEncoder().encodeToString("bob:pa:ss".getBytes("UTF-8"));
    assertEquals("bob|pa:ss|/shop/auth", bodyOf(get("Basic " + encoded)));
  }

  @Test
  public void noHeaderGivesDefaultsAndOtherSchemeAsksForBasic() throws IOException {
    assertEquals("guest|secret|/shop/auth", bodyOf(get(null)));

    // A non-Basic scheme makes credentialsForRequest throw, so the servlet sends the challenge
    // instead of a body.
    HttpURLConnection c = get("Digest username=\"bob\"");
    assertEquals("Basic only", bodyOf(c));
    assertEquals(401, c.getResponseCode());
    // The realm "My Realm" is expected with its space written as "+".
    assertEquals("basic realm=\"My+Realm\"", c.getHeaderField("WWW-Authenticate"));
  }
}
