/*
 * Static helpers for servlets. They build a request's base path and derive a parent path. They
 * read configuration, where a system property wins over a context init parameter. They turn an
 * HTTP Basic Authorization header into a user name and password, or fall back to caller defaults.
 * They also send a 401 challenge and start an HTML page. No state is kept apart from the logger,
 * and the private constructor prevents instances. credentialsForRequest reads what a client sends
 * back after the Basic challenge that sendCredentialsRequest writes.
 */
package com.nortetix.servlet;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.Nullable;

import java.util.Base64;

// -----------------------------------------------------------------------------------------------
public final class ServletUtil {
  // -------------------------------------------------------------------------------------------
  private static final Logger log = Logger.getLogger(ServletUtil.class.getName());

  /**
   * Written first by headWithTitle, followed by a newline.
   */
  public static final String DOCTYPE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">";

  // -------------------------------------------------------------------------------------------
  private ServletUtil() {
  }

  // -------------------------------------------------------------------------------------------
  public static String contextAndServletNameNoTrailingSlash(HttpServletRequest request) {
    String contextPath = request.getContextPath();
    String servletPath = request.getServletPath();
    // A lone "/" part adds nothing, so context "/app" with servlet "/list" gives "/app/list", with
    // servlet "/" gives "/app", and both "/" give the empty string.
    if (contextPath.equals("/")) {
      if (servletPath.equals("/")) {
        return "";
      } else {
        return servletPath;
      }
    } else {
      if (servletPath.equals("/")) {
        return contextPath;
      } else {
        return contextPath + servletPath;
      }
    }
  }

  // -------------------------------------------------------------------------------------------
  public static String parentPath(String pathInfo) {
    // Keeps everything up to the last slash and appends one, so "/a/b/c" gives "/a/b/" and "/a/b/"
    // stays "/a/b/". pathInfo must contain a slash; otherwise lastIndexOf returns -1 and
    // substring(0, -1) throws StringIndexOutOfBoundsException.
    return pathInfo.substring(0,pathInfo.lastIndexOf('/')) + "/";
  }

  // -------------------------------------------------------------------------------------------
  public static String configValueForKey(ServletContext context,String key) {
    // A JVM system property with the same key takes precedence over the context init parameter;
    // null is returned when neither is set.
    String result = System.getProperty(key);
    if (result == null) {
      result = context.getInitParameter(key);
    }
    return result;
  }

  // -------------------------------------------------------------------------------------------
  public static Credentials credentialsForRequest(HttpServletRequest request,@Nullable String defaultUsername,@Nullable String defaultPassword) throws UnsupportedAuthenticationException {
    // Without the header the defaults are used as given, both possibly null; every path either
    // returns a Credentials object or throws.
    String authEncoded = request.getHeader("Authorization");
    String user;
    String password;

    if (authEncoded == null) {
      log.info("no auth provided, use defaults");
      user = defaultUsername;
      password = defaultPassword;
    } else {
      // The scheme test is a case-insensitive prefix check, so "Basic" and "BASIC" both pass;
      // substring(5) below drops exactly those five letters and trim removes the separating space.
      if (!authEncoded.toLowerCase().startsWith("basic")) {
        throw new UnsupportedAuthenticationException("Only basic authentication is supported. Received this authentication header: (" + authEncoded + ") with this user-agent: (" + request.getHeader("User-Agent") + ")");
      }

      // Get encoded user and password, comes after "BASIC "
      String base64 = authEncoded.substring(5).trim();

      String authDecoded = null;
      // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks. The
      // IOException branch covers the UnsupportedEncodingException that naming the charset as a
      // string can raise.
      try {
        // Decode it
        authDecoded = new String(Base64.getMimeDecoder().decode(base64), "UTF-8");
      } catch (IOException e) {
        throw new RuntimeException("Could not BASE64 decode the provided information: " + base64);
      }

      // Get username and password
      int i = authDecoded.indexOf(':');
      // Only the first colon splits the value, so the password may contain colons: "bob:a:b" gives
      // user "bob" and password "a:b". A value with no colon holds no credentials.
      if (i < 0) {
        throw new UnsupportedAuthenticationException("The basic authentication header holds no user name and password");
      }
      user = authDecoded.substring(0, i);
      password = authDecoded.substring(i + 1);
      // Only the user name is logged, at CONFIG level.
      log.config("Using username (" + user + ") and password from request");
    }

    return new Credentials(user, password);
  }

  // -------------------------------------------------------------------------------------------
  public static void sendCredentialsRequest(HttpServletResponse response,String realm,String userMessage) throws IOException {
    // A 401 status together with the WWW-Authenticate header asks the client to retry with Basic
    // credentials for this realm.
    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    // The realm is URL-encoded before it is placed between the quotes, so "My Realm" is sent as
    // "My+Realm".
    realm = URLEncoder.encode(realm, "utf-8");
    response.setHeader("WWW-Authenticate", "basic realm=\"" + realm + "\"");
    // The content type is set before getWriter is called, so the writer uses UTF-8. A null message
    // leaves the body empty.
    response.setContentType("text/plain;charset=UTF-8");
    if (userMessage != null) {
      response.getWriter().write(userMessage);
    }
  }

  // -------------------------------------------------------------------------------------------
  public static String headWithTitle(String title) {
    // Returns only the doctype, the opening HTML tag and the head; the title is inserted as given,
    // and the caller writes the body and the closing tags.
    return DOCTYPE + "\n" +
            "<HTML>\n" +
            "<HEAD><TITLE>" + title +
            "</TITLE></HEAD>\n";
  }

  // -------------------------------------------------------------------------------------------
  public static final class Credentials {
    // -----------------------------------------------------------------------------------------
    private final String username;
    private final String password;

    // -----------------------------------------------------------------------------------------
    public Credentials(String username, String password) {
      // Either value may be null when the request had no Authorization header and the matching
      // default was null.
      this.username = username;
      this.password = password;
    }

    // -----------------------------------------------------------------------------------------
    public String getUsername() {
      return username;
    }

    public String getPassword() {
      return password;
    }
  }
}
