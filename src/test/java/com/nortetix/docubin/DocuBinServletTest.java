/*
 * Runs the document service and DocuBinServlet as one system over real HTTP and checks WebDAV and
 * browser requests end to end. start brings up the service on a free port and then Jetty, with the
 * servlet pointed at that service, at a local cache folder and at the realm "DocuBin"; stop shuts
 * both down after all tests. The two servers, the two temp folders and the service's stored items
 * are shared by every test. Each test therefore works below its own top folder (/put, /list,
 * /html, …), so results do not depend on test order. dav and send build each request, and body
 * decodes the replies.
 */
package com.nortetix.docubin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortetix.docubin.stub.DocuBinServiceStub;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DocuBin jobs end to end: the DocuBin web service stand-in on a free port, and DocuBinServlet
 * on embedded Jetty, registered and configured as web.xml does. Each test works in its own folder.
 */
public class DocuBinServletTest {

	/**
	 * user:password pair sent with Basic authentication by dav; it matches the credentials the
	 * service is built with in start.
	 */
	private static final String ALICE = "alice:secret";
	/**
	 * User-Agent of a WebDAVFS client; lockAndLocalFiles sends it to show that such a client is
	 * also shown dot files in listings.
	 */
	private static final String MAC = "WebDAVFS/3.0.0 (03008000) Darwin/22.1.0 (x86_64)";

	/**
	 * Pinned to HTTP/1.1 so the client sends plain requests to both servers and never tries an
	 * HTTP/2 upgrade.
	 */
	private static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
	private static DocuBinServiceStub service;
	private static HttpServer serviceServer;
	private static Server jetty;
	/**
	 * Folder where the service keeps the stored document bytes; an item's superContainerPath is
	 * resolved against it.
	 */
	private static File content;
	/**
	 * Folder given to the servlet as filesRoot; files the service does not store, such as empty or
	 * dot files, show up here.
	 */
	private static File filesRoot;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		content = Files.createTempDirectory("docubin-content").toFile();
		filesRoot = Files.createTempDirectory("docubin-cache").toFile();
		service = new DocuBinServiceStub(content, "alice", "secret");
		// Port 0 lets the system choose a free port; the chosen one is read back from getAddress
		// for the wsmAddress init parameter.
		serviceServer = service.publish(0);

		// Jetty also binds to port 0; the real port is only known after jetty.start and is read
		// from the first connector.
		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		// The DefaultServlet mapped at "/" serves static files from this folder, which is where
		// the listing's stylesheet comes from.
		context.setResourceBase("src/main/webapp");
		context.setInitParameter("wsmAddress", "http://127.0.0.1:" + serviceServer.getAddress().getPort() + "/docubin");
		context.setInitParameter("filesRoot", filesRoot.getPath());
		context.setInitParameter("authenticationRealm", "DocuBin");
		context.addServlet(DocuBinServlet.class, "/files/*");
		context.addServlet(DefaultServlet.class, "/");
		jetty.setHandler(context);
		jetty.start();
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/files";
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		serviceServer.stop(0);
	}

	@Test
	public void missingOrWrongCredentialsAreAskedFor() throws Exception {
		// Both a request with no Authorization header and one with a wrong password must get the
		// same challenge, for a WebDAV method and for GET.
		for (String credentials : new String[] { null, "alice:wrong" }) {
			for (String method : new String[] { "PROPFIND", "GET" }) {
				HttpResponse<byte[]> response = send(credentials, method, "/", null);
				assertEquals(method + " as " + credentials, 401, response.statusCode());
				// The scheme is expected in lower case exactly as written, with the realm from the
				// authenticationRealm init parameter.
				assertEquals("basic realm=\"DocuBin\"", response.headers().firstValue("WWW-Authenticate").orElse(null));
			}
		}
	}

	@Test
	public void mkcolAndPutStoreDocumentsWithTheirText() throws Exception {
		// MKCOL and both PUTs of new names answer 201 Created; the folder has to exist before
		// files are put into it.
		assertEquals(201, dav("MKCOL", "/put", null).statusCode());
		byte[] text = "Hello DocuBin, plain text here.\n".getBytes(StandardCharsets.UTF_8);
		byte[] pdf = pdf("Quarterly report");
		assertEquals(201, dav("PUT", "/put/notes.txt", text).statusCode());
		assertEquals(201, dav("PUT", "/put/report.pdf", pdf).statusCode());

		// Checks, through the service's own records, size, extracted text and stored bytes; for
		// the PDF the text comes from the page content, not from plain bytes.
		assertStored("/put/notes.txt", text, "Hello DocuBin");
		assertStored("/put/report.pdf", pdf, "Quarterly report");
	}

	@Test
	public void propfindListsDocumentsAndGetDownloadsThem() throws Exception {
		dav("MKCOL", "/list", null);
		dav("MKCOL", "/list/sub", null);
		byte[] bytes = "12345".getBytes(StandardCharsets.UTF_8);
		dav("PUT", "/list/a.txt", bytes);

		// Depth 1 on the root lists its direct children; folders appear with a trailing slash in
		// their href.
		String root = body(dav("PROPFIND", "/", null, "Depth", "1"));
		assertTrue(root, root.contains("<D:href>/files/list/</D:href>"));
		assertTrue(root, root.contains("<D:displayname>list</D:displayname>"));

		// Without the trailing slash the folder's own name must not be glued to its children's.
		HttpResponse<byte[]> listing = dav("PROPFIND", "/list", null, "Depth", "1");
		assertEquals(207, listing.statusCode());
		String xml = body(listing);
		assertTrue(xml, xml.contains("<D:href>/files/list/a.txt</D:href>"));
		assertTrue(xml, xml.contains("<D:displayname>a.txt</D:displayname>"));
		// "12345" is 5 UTF-8 bytes, so the listed length is 5.
		assertTrue(xml, xml.contains("<D:getcontentlength>5</D:getcontentlength>"));
		assertTrue(xml, xml.contains("<D:href>/files/list/sub/</D:href>"));
		assertTrue(xml, xml.contains("<D:displayname>sub</D:displayname>"));
		// Checks the date form: a three-letter day, two-digit day of month, three-letter month and
		// four-digit year, as HTTP dates are written.
		assertTrue(xml, xml.matches("(?s).*<D:getlastmodified>\\w{3}, \\d\\d \\w{3} \\d{4} .*"));

		HttpResponse<byte[]> get = dav("GET", "/list/a.txt", null);
		assertEquals(200, get.statusCode());
		assertArrayEquals(bytes, get.body());
	}

	@Test
	public void browserGetsStyledHtmlListing() throws Exception {
		dav("MKCOL", "/html", null);
		// The name is sent URL-encoded; the listing must keep %20 in the link but show a space in
		// the link text.
		dav("PUT", "/html/a%20b.txt", "text".getBytes(StandardCharsets.UTF_8));

		// An Accept of text/html makes GET on a folder return an HTML page instead of WebDAV XML.
		HttpResponse<byte[]> page = dav("GET", "/html/", null, "Accept", "text/html");
		assertEquals(200, page.statusCode());
		assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
		String html = body(page);
		assertTrue(html, html.contains("Logged in as: alice"));
		assertTrue(html, html.contains("<ul id=\"breadcrumbs\"><li><a href=\"/files/\">/</a></li><li><a href=\"/files/html/\">html</a></li></ul>"));
		assertTrue(html, html.contains("<li class=\"file\"><a href=\"/files/html/a%20b.txt\">a b.txt</a></li>"));
		assertTrue(html, html.contains("href=\"/includes/DocuBin.css\""));

		// base ends in /files, so the replace turns it into the stylesheet URL at
		// /includes/DocuBin.css, served by the default servlet.
		String css = client.send(HttpRequest.newBuilder(URI.create(base.replace("/files", "/includes/DocuBin.css"))).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(css, css.contains("#breadcrumbs") && css.contains("#files"));
	}

	@Test
	public void moveDeleteAndCopy() throws Exception {
		dav("MKCOL", "/move", null);
		dav("PUT", "/move/a.txt", "aaa".getBytes(StandardCharsets.UTF_8));
		dav("PUT", "/move/b.txt", "bbb".getBytes(StandardCharsets.UTF_8));

		// MOVE to a new name answers 201; afterwards the old name must be gone and the new one
		// must hold the old bytes.
		assertEquals(201, dav("MOVE", "/move/a.txt", null, "Destination", base + "/move/c.txt").statusCode());
		assertEquals(404, dav("GET", "/move/a.txt", null).statusCode());
		assertEquals("aaa", body(dav("GET", "/move/c.txt", null)));

		// Keeps the stored file's location from before the DELETE so the test can prove the
		// service also removed the bytes.
		File stored = new File(content, service.getItem("/move/b.txt").superContainerPath);
		assertTrue(stored.exists());
		assertEquals(204, dav("DELETE", "/move/b.txt", null).statusCode());
		assertFalse(body(dav("PROPFIND", "/move/", null, "Depth", "1")).contains("b.txt"));
		assertFalse(stored.exists());

		// COPY is answered 501 Not Implemented.
		assertEquals(501, dav("COPY", "/move/c.txt", null, "Destination", base + "/move/d.txt").statusCode());
	}

	@Test
	public void lockAndLocalFiles() throws Exception {
		dav("MKCOL", "/local", null);
		dav("PUT", "/local/doc.txt", "first".getBytes(StandardCharsets.UTF_8));
		String lockBody = "<?xml version=\"1.0\"?><D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope>"
				+ "<D:locktype><D:write/></D:locktype><D:owner>alice</D:owner></D:lockinfo>";
		// Exclusive write lock on an existing file; the reply carries the token in the Lock-Token
		// header.
		HttpResponse<byte[]> lock = dav("LOCK", "/local/doc.txt", lockBody.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, lock.statusCode());
		String token = lock.headers().firstValue("Lock-Token").orElse("");
		assertTrue(token, token.startsWith("<opaquelocktoken:"));
		// While locked, a PUT without the token is refused with 423 Locked, even from the same
		// user.
		assertEquals(423, dav("PUT", "/local/doc.txt", "second".getBytes(StandardCharsets.UTF_8)).statusCode());
		assertEquals(204, dav("UNLOCK", "/local/doc.txt", null, "Lock-Token", token).statusCode());
		// Once unlocked the PUT succeeds; replacing an existing file answers 204 rather than the
		// 201 of a new one.
		assertEquals(204, dav("PUT", "/local/doc.txt", "second".getBytes(StandardCharsets.UTF_8)).statusCode());

		// An empty file and a dot file are accepted with 201 but are only written to the local
		// cache folder; the service has no item for either.
		assertEquals(201, dav("PUT", "/local/empty.txt", new byte[0]).statusCode());
		assertEquals(201, dav("PUT", "/local/.hidden", "dot".getBytes(StandardCharsets.UTF_8)).statusCode());
		assertTrue(new File(filesRoot, "local/empty.txt").isFile());
		assertTrue(new File(filesRoot, "local/.hidden").isFile());
		assertNull(service.getItem("/local/empty.txt"));
		assertNull(service.getItem("/local/.hidden"));
		// For the empty local file the check gives false with true as second argument and true
		// with false.
		assertFalse(DocuBinResourceManager.isResourceVisible("/local/empty.txt", true));
		assertTrue(DocuBinResourceManager.isResourceVisible("/local/empty.txt", false));

		// The WebDAVFS client's listing includes the dot file along with the others; any other
		// client sees the empty file but not the dot file, which can still be fetched directly.
		String mac = body(send(ALICE, "PROPFIND", "/local/", null, "Depth", "1", "User-Agent", MAC));
		assertTrue(mac, mac.contains("/files/local/.hidden<") && mac.contains("/files/local/empty.txt<") && mac.contains("/files/local/doc.txt<"));
		String other = body(dav("PROPFIND", "/local/", null, "Depth", "1"));
		assertTrue(other, other.contains("/files/local/empty.txt<") && !other.contains(".hidden"));
		assertEquals("dot", body(dav("GET", "/local/.hidden", null)));

		// A one-byte file is not empty, so it goes the normal way and reads back unchanged.
		assertEquals(201, dav("PUT", "/local/one.txt", "X".getBytes(StandardCharsets.UTF_8)).statusCode());
		assertEquals("X", body(dav("GET", "/local/one.txt", null)));
	}

	/**
	 * A deleted or moved-away name answers 404 at once, yet can be written again at once; a
	 * deleted local file leaves the file cache.
	 */
	@Test
	public void cacheAfterDeleteAndMove() throws Exception {
		dav("MKCOL", "/again", null);
		dav("PUT", "/again/a.txt", "one".getBytes(StandardCharsets.UTF_8));
		assertEquals("one", body(dav("GET", "/again/a.txt", null)));
		// Right after DELETE the name answers 404, yet a new PUT to it is a 201 create and GET
		// returns the new bytes.
		assertEquals(204, dav("DELETE", "/again/a.txt", null).statusCode());
		assertEquals(404, dav("GET", "/again/a.txt", null).statusCode());
		assertEquals(201, dav("PUT", "/again/a.txt", "two".getBytes(StandardCharsets.UTF_8)).statusCode());
		assertEquals("two", body(dav("GET", "/again/a.txt", null)));

		// After moving a.txt away its name is free at once for a new file.
		assertEquals(201, dav("MOVE", "/again/a.txt", null, "Destination", base + "/again/b.txt").statusCode());
		assertEquals(201, dav("PUT", "/again/a.txt", "three".getBytes(StandardCharsets.UTF_8)).statusCode());
		assertEquals("three", body(dav("GET", "/again/a.txt", null)));

		dav("PUT", "/again/empty.txt", new byte[0]);
		// Deleting an empty local file removes it from the cache folder; the visibility check then
		// gives true and GET answers 404.
		assertEquals(204, dav("DELETE", "/again/empty.txt", null).statusCode());
		assertFalse(new File(filesRoot, "again/empty.txt").exists());
		assertTrue(DocuBinResourceManager.isResourceVisible("/again/empty.txt", true));
		assertEquals(404, dav("GET", "/again/empty.txt", null).statusCode());
	}

	/**
	 * Looks the path up in the service, whose item holds the size, the extracted text and the
	 * stored file's path within content.
	 */
	private static void assertStored(String path, byte[] bytes, String text) throws Exception {
		DocuBinServiceStub.Item item = service.getItem(path);
		// The service's size must equal the bytes sent; intValue is enough for these small test
		// files.
		assertEquals(bytes.length, item.size.intValue());
		assertTrue(item.text, item.text.contains(text));
		assertArrayEquals(bytes, Files.readAllBytes(new File(content, item.superContainerPath).toPath()));
	}

	/**
	 * Builds a one-page PDF whose single text line is drawn in 12 pt Helvetica, 72 points from the
	 * left and 700 from the bottom, and returns its saved bytes.
	 */
	private static byte[] pdf(String text) throws Exception {
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			// The content stream must be closed before save, which the inner try ensures.
			try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
				stream.beginText();
				stream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
				stream.newLineAtOffset(72, 700);
				stream.showText(text);
				stream.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * Sends a request as the test user; headers are given as name, value pairs.
	 */
	private static HttpResponse<byte[]> dav(String method, String path, byte[] body, String... headers) throws Exception {
		return send(ALICE, method, path, body, headers);
	}

	private static HttpResponse<byte[]> send(String credentials, String method, String path, byte[] body, String... headers)
			throws Exception {
		// A null body is sent as an empty body, which every method here accepts, such as GET,
		// MKCOL and PROPFIND.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).method(method,
				body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		if (credentials != null) {
			// Basic authentication: "user:password" in UTF-8, Base64-encoded; null credentials
			// send no header, for the unauthenticated case.
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		// Reads headers as pairs, for example "Depth", "1"; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static String body(HttpResponse<byte[]> response) {
		// Bodies are read as UTF-8, which matches the text the tests put and the XML and HTML they
		// inspect.
		return new String(response.body(), StandardCharsets.UTF_8);
	}
}
