package com.nortetix.webdav.impl;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.StringContentProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The WebDAV servlets and the root-discovery filter, registered as a web.xml would register them,
 * on an embedded Jetty, driven over HTTP.
 */
public class WebDAVServletsTest {
    /**
     * Asks to set displayname; the test expects the property to be refused with 403 inside a 207
     * answer.
     */
    private static final String PROPPATCH_BODY = "<?xml version=\"1.0\"?><D:propertyupdate xmlns:D=\"DAV:\"><D:set><D:prop>"
            + "<D:displayname>x</D:displayname></D:prop></D:set></D:propertyupdate>";
    /**
     * Requests an exclusive write lock with an owner href; the locking test also sends it with the
     * owner removed.
     */
    private static final String LOCK_BODY = "<?xml version=\"1.0\"?><D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope>"
            + "<D:locktype><D:write/></D:locktype><D:owner><D:href>tester</D:href></D:owner></D:lockinfo>";

    private static Server server;
    private static HttpClient client;
    private static String base;
    private static File documentRoot;
    private static File cardDavRoot;
    private static File userHome;
    private static String savedUserHome;

    @BeforeClass
    public static void startServer() throws Exception {
        documentRoot = Files.createTempDirectory("webdav-files").toFile();
        // "CardDAV" is a child that does not exist yet inside a fresh temp folder.
        cardDavRoot = new File(Files.createTempDirectory("webdav-card").toFile(), "CardDAV");
        userHome = Files.createTempDirectory("webdav-home").toFile();
        savedUserHome = System.getProperty("user.home");
        // user.home points at the temp folder only while the server starts; the /dav servlet's
        // files land in that folder, as userHomeFileServerJob checks.
        System.setProperty("user.home", userHome.getPath());

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/");
        ServletHolder files = context.addServlet(FilesServlet.class, "/files/*");
        files.setInitParameter("documentRoot", documentRoot.getPath());
        // An init order of 0 makes Jetty initialise the servlet during server.start().
        files.setInitOrder(0);
        ServletHolder cardDav = context.addServlet(CardDAVServlet.class, "/contacts/*");
        cardDav.setInitParameter("cardDavRoot", cardDavRoot.getPath());
        // A different class with the same simple name, from another package, also initialised at
        // start while user.home is redirected.
        context.addServlet(com.nortetix.test.FilesServlet.class, "/dav/*").setInitOrder(0);
        FilterHolder rootFilter = new FilterHolder(DAVRootFilter.class);
        context.addFilter(rootFilter, "/", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(rootFilter, "/users/*", EnumSet.of(DispatcherType.REQUEST));
        // A catch-all servlet, so the test can see which requests the filter lets through.
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                resp.getWriter().write("rest of chain");
            }
        }), "/");
        server.setHandler(context);
        server.start();
        // Restored once start has finished, so code outside this server sees the real home again.
        System.setProperty("user.home", savedUserHome);
        base = "http://127.0.0.1:" + server.getURI().getPort();

        client = new HttpClient();
        client.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        client.stop();
        server.stop();
    }

    /**
     * headers holds name/value pairs in turn, so its length must be even; any body is sent as
     * UTF-8 text/xml, PUT contents included.
     */
    private static ContentResponse send(String method, String path, String body, String... headers) throws Exception {
        Request request = client.newRequest(base + path).method(method);
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        if (body != null) {
            request.content(new StringContentProvider("text/xml", body, StandardCharsets.UTF_8));
        }
        return request.send();
    }

    @Test
    public void fileServerJob() throws Exception {
        ContentResponse options = send("OPTIONS", "/files/", null);
        assertEquals(200, options.getStatus());
        // The DAV header advertises classes 1 and 2, meaning locking is supported.
        assertEquals("1, 2", options.getHeaders().get("DAV"));
        assertTrue(options.getHeaders().get("Allow").contains("MKCOL"));
        assertEquals("DAV", options.getHeaders().get("MS-Author-Via"));

        assertEquals(201, send("MKCOL", "/files/docs", null).getStatus());
        ContentResponse put = send("PUT", "/files/docs/a.txt", "hello");
        assertEquals(201, put.getStatus());
        assertNotNull(put.getHeaders().get("ETag"));
        assertEquals(201, send("PUT", "/files/docs/b.txt", "second file").getStatus());
        // A PUT that replaces an existing file answers 204 rather than 201.
        assertEquals(204, send("PUT", "/files/docs/b.txt", "second").getStatus());

        ContentResponse list = send("PROPFIND", "/files/docs/", null, "Depth", "1");
        assertEquals(207, list.getStatus());
        String xml = list.getContentAsString();
        assertTrue(xml, xml.contains("<D:href>/files/docs/a.txt</D:href>"));
        assertTrue(xml, xml.contains("<D:href>/files/docs/b.txt</D:href>"));
        // Lengths 5 and 6 are "hello" and "second", which shows the overwrite replaced the old
        // 11-byte content.
        assertTrue(xml, xml.contains("<D:getcontentlength>5</D:getcontentlength>"));
        assertTrue(xml, xml.contains("<D:getcontentlength>6</D:getcontentlength>"));
        // getlastmodified must use the HTTP date form, for example "Sun, 06 Nov 1994 08:49:37
        // GMT".
        assertTrue(xml, xml.matches("(?s).*<D:getlastmodified>\\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d GMT</D:getlastmodified>.*"));

        ContentResponse get = send("GET", "/files/docs/a.txt", null);
        assertEquals(200, get.getStatus());
        assertEquals("hello", get.getContentAsString());
        assertEquals("text/plain", get.getMediaType());
        assertNotNull(get.getHeaders().get("Last-Modified"));
        ContentResponse head = send("HEAD", "/files/docs/a.txt", null);
        // HEAD reports the length of "hello" but sends no body.
        assertEquals(5, head.getHeaders().getLongField("Content-Length"));
        assertEquals(0, head.getContent().length);

        // An absolute Destination URL is accepted, and "%20" becomes a real space in the file
        // name.
        assertEquals(201, send("MOVE", "/files/docs/a.txt", null, "Destination", base + "/files/docs/c%20d.txt").getStatus());
        assertTrue(new File(documentRoot, "docs/c d.txt").exists());
        assertEquals(404, send("GET", "/files/docs/a.txt", null).getStatus());
        // Overwrite "F" onto an existing file fails with 412; without the header the copy
        // overwrites and answers 204.
        assertEquals(412, send("COPY", "/files/docs/b.txt", null, "Destination", "/files/docs/c%20d.txt", "Overwrite", "F").getStatus());
        assertEquals(204, send("COPY", "/files/docs/b.txt", null, "Destination", "/files/docs/c%20d.txt").getStatus());
        assertEquals("second", send("GET", "/files/docs/c%20d.txt", null).getContentAsString());

        assertEquals(204, send("DELETE", "/files/docs/b.txt", null).getStatus());
        assertFalse(new File(documentRoot, "docs/b.txt").exists());

        ContentResponse patch = send("PROPPATCH", "/files/docs/c%20d.txt", PROPPATCH_BODY);
        assertEquals(207, patch.getStatus());
        // PROPPATCH answers 207 as a whole, while the property itself gets 403.
        assertTrue(patch.getContentAsString().contains("HTTP/1.1 403"));

        // A PUT whose parent collection is missing fails with 409; parents are not created.
        assertEquals(409, send("PUT", "/files/missing/a.txt", "x").getStatus());
    }

    @Test
    public void userHomeFileServerJob() throws Exception {
        assertEquals(201, send("MKCOL", "/dav/notes", null).getStatus());
        assertEquals(201, send("PUT", "/dav/notes/n.txt", "note").getStatus());
        // The file ends up under the user home's "dav" folder, read as the home was during
        // startup.
        assertEquals("note", new String(Files.readAllBytes(new File(userHome, "dav/notes/n.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(send("PROPFIND", "/dav/notes/", null, "Depth", "1").getContentAsString().contains("/dav/notes/n.txt"));
    }

    @Test
    public void lockingJob() throws Exception {
        assertEquals(201, send("PUT", "/files/locked.txt", "v1").getStatus());
        ContentResponse lock = send("LOCK", "/files/locked.txt", LOCK_BODY, "Timeout", "Second-60");
        // A granted lock answers 200 with an opaquelocktoken in the Lock-Token header and a
        // lockdiscovery body echoing the requested timeout.
        assertEquals(200, lock.getStatus());
        String token = lock.getHeaders().get("Lock-Token");
        assertTrue(token, token.startsWith("<opaquelocktoken:"));
        assertTrue(lock.getContentAsString().contains("<D:lockdiscovery>"));
        assertTrue(lock.getContentAsString().contains("<D:timeout>Second-60</D:timeout>"));

        // Without the token, writes, deletes and a second lock all get 423.
        assertEquals(423, send("PUT", "/files/locked.txt", "v2").getStatus());
        assertEquals(423, send("DELETE", "/files/locked.txt", null).getStatus());
        assertEquals(423, send("LOCK", "/files/locked.txt", LOCK_BODY).getStatus());
        // Sending the token in an If header lets the lock holder write.
        assertEquals(204, send("PUT", "/files/locked.txt", "v2", "If", "(" + token + ")").getStatus());

        // A LOCK with no body but the token in If refreshes the lock: same token, new timeout.
        ContentResponse refresh = send("LOCK", "/files/locked.txt", null, "If", "(" + token + ")", "Timeout", "Second-120");
        assertEquals(200, refresh.getStatus());
        assertEquals(token, refresh.getHeaders().get("Lock-Token"));
        assertTrue(refresh.getContentAsString().contains("<D:timeout>Second-120</D:timeout>"));

        assertEquals(204, send("UNLOCK", "/files/locked.txt", null, "Lock-Token", token).getStatus());
        // Once unlocked the token is unknown, so a second UNLOCK and a PUT that names it both get
        // 412, while a PUT without it succeeds.
        assertEquals(412, send("UNLOCK", "/files/locked.txt", null, "Lock-Token", token).getStatus());
        assertEquals(204, send("PUT", "/files/locked.txt", "v3").getStatus());
        assertEquals(412, send("PUT", "/files/locked.txt", "v4", "If", "(" + token + ")").getStatus());

        // The standard "Infinite" gets the longest timeout, and a body without owner is granted.
        ContentResponse infinite = send("LOCK", "/files/forever.txt", LOCK_BODY.replaceAll("<D:owner>.*</D:owner>", ""), "Timeout", "Infinite");
        assertEquals(200, infinite.getStatus());
        // "Infinite" is capped at Second-300, and a file that does not exist yet can still be
        // locked.
        assertTrue(infinite.getContentAsString(), infinite.getContentAsString().contains("<D:timeout>Second-300</D:timeout>"));
    }

    @Test
    public void cardDavJob() throws Exception {
        // The contacts servlet adds "addressbook" to the DAV classes.
        assertEquals("1, 2, addressbook", send("OPTIONS", "/contacts/", null).getHeaders().get("DAV"));
        String vCard = "BEGIN:VCARD\nVERSION:3.0\nFN:Jo Doe\nEND:VCARD\n";
        // PUT creates the "family" address book on the fly; MKCOL under /contacts is refused
        // later.
        assertEquals(201, send("PUT", "/contacts/family/jo.vcf", vCard).getStatus());
        assertEquals(201, send("PUT", "/contacts/family/al.vcf", vCard.replace("Jo", "Al")).getStatus());

        assertEquals(201, send("PUT", "/contacts/stray.vcf", vCard).getStatus());
        String home = send("PROPFIND", "/contacts/", null, "Depth", "1").getContentAsString();
        // A card placed directly in the home is not listed; only address-book folders are listed.
        assertFalse(home, home.contains("stray"));
        assertTrue(home, home.contains("<D:href>/contacts/family/</D:href>"));
        assertTrue(home, home.contains("addressbook xmlns:C=\"urn:ietf:params:xml:ns:carddav\""));
        assertTrue(home, home.contains("<D:supported-report-set><D:supported-report><C:addressbook-multiget"));

        String book = send("PROPFIND", "/contacts/family/", "<D:propfind xmlns:D=\"DAV:\" xmlns:CS=\"http://calendarserver.org/ns/\">"
                + "<D:prop><CS:getctag/><D:getetag/></D:prop></D:propfind>", "Depth", "0").getContentAsString();
        // The expected ctag is 2 after the two cards were put into the book.
        assertTrue(book, book.contains("getctag xmlns=\"http://calendarserver.org/ns/\">2"));
        assertTrue(book, book.contains("<D:getetag>\""));

        // A multiget returns only the cards named by href, with their address data.
        ContentResponse report = send("REPORT", "/contacts/family/", "<C:addressbook-multiget xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\">"
                + "<D:prop><D:getetag/><C:address-data/></D:prop><D:href>/contacts/family/jo.vcf</D:href></C:addressbook-multiget>");
        assertEquals(207, report.getStatus());
        assertTrue(report.getContentAsString(), report.getContentAsString().contains("FN:Jo Doe"));
        assertFalse(report.getContentAsString().contains("FN:Al Doe"));
        // addressbook-query reports are refused with 403.
        assertEquals(403, send("REPORT", "/contacts/family/", "<C:addressbook-query xmlns:C=\"urn:ietf:params:xml:ns:carddav\"/>").getStatus());

        assertEquals(204, send("DELETE", "/contacts/family/jo.vcf", null).getStatus());
        assertFalse(new File(cardDavRoot, "family/jo.vcf").exists());
        // Address books cannot be made with MKCOL; this answers 405.
        assertEquals(405, send("MKCOL", "/contacts/other", null).getStatus());
    }

    @Test
    public void rootDiscoveryJob() throws Exception {
        String root = send("PROPFIND", "/", "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:current-user-principal/></D:prop></D:propfind>").getContentAsString();
        // The filter answers PROPFIND on "/" with a fixed principal path under /users/.
        assertTrue(root, root.contains("<D:current-user-principal><D:href>/users/HowdyBob/</D:href></D:current-user-principal>"));
        String principal = send("PROPFIND", "/users/HowdyBob/", null).getContentAsString();
        // The principal lists /contacts/ as its address-book home.
        assertTrue(principal, principal.contains("<D:href>/contacts/</D:href></addressbook-home-set>"));
        // PROPFIND for any other user under /users/ is refused with 403.
        assertEquals(403, send("PROPFIND", "/users/Somebody/", null).getStatus());
        // Methods other than PROPFIND pass through the filter to the catch-all servlet.
        assertEquals("rest of chain", send("GET", "/users/HowdyBob/", null).getContentAsString());
    }

    @Test
    public void depthOverwriteAndStatusRules() throws Exception {
        assertEquals(201, send("MKCOL", "/files/tree", null).getStatus());
        assertEquals(201, send("MKCOL", "/files/tree/sub", null).getStatus());
        assertEquals(201, send("PUT", "/files/tree/sub/deep.txt", "x").getStatus());
        String depth0 = send("PROPFIND", "/files/tree/", null, "Depth", "0").getContentAsString();
        // Depth 0 describes only the collection itself.
        assertFalse(depth0, depth0.contains("/files/tree/sub"));
        String infinity = send("PROPFIND", "/files/tree/", null, "Depth", "infinity").getContentAsString();
        assertTrue(infinity, infinity.contains("<D:href>/files/tree/sub</D:href>"));
        // Depth "infinity" lists the child collection but not its content, so it acts like depth 1
        // here; child collections are given without a trailing slash.
        assertFalse(infinity, infinity.contains("deep.txt"));

        assertEquals(201, send("PUT", "/files/tree/one.txt", "1").getStatus());
        assertEquals(201, send("PUT", "/files/tree/two.txt", "2").getStatus());
        assertEquals(412, send("MOVE", "/files/tree/one.txt", null, "Destination", "/files/tree/two.txt", "Overwrite", "F").getStatus());
        // With Overwrite "T" the move replaces two.txt, which then holds one.txt's "1".
        assertEquals(204, send("MOVE", "/files/tree/one.txt", null, "Destination", "/files/tree/two.txt", "Overwrite", "T").getStatus());
        assertEquals("1", send("GET", "/files/tree/two.txt", null).getContentAsString());
        // MOVE without a Destination header is a 400.
        assertEquals(400, send("MOVE", "/files/tree/two.txt", null).getStatus());
        // A destination whose parent is missing is a 409, as with PUT.
        assertEquals(409, send("MOVE", "/files/tree/two.txt", null, "Destination", "/files/nowhere/two.txt").getStatus());

        // MKCOL on an existing collection gives 405; MKCOL with a body gives 415.
        assertEquals(405, send("MKCOL", "/files/tree/sub", null).getStatus());
        assertEquals(415, send("MKCOL", "/files/tree/withbody", "<x/>").getStatus());
        assertEquals(404, send("DELETE", "/files/tree/none.txt", null).getStatus());
        ContentResponse badXml = send("PROPFIND", "/files/tree/", "<D:propfind");
        // Unparsable XML gives 400 with a plain-text error instead of a multistatus.
        assertEquals(400, badXml.getStatus());
        assertEquals("text/plain", badXml.getMediaType());
        // An unknown method gives 501.
        assertEquals(501, send("BREW", "/files/tree/", null).getStatus());
    }
}
