/*
 * Checks two behaviours of DocuBinResourceManager. Visibility is tested by calling
 * isResourceVisible directly on sample paths. Fault handling is tested by serving one GET of
 * /x.txt through a WebDAV instance built on the manager and reading back the status passed to
 * setStatus. The web service, servlet context, config, request and response it uses are all
 * dynamic proxies made by fake. A last test checks that cloning a DocuBinFolder keeps its
 * modification time.
 */
package com.nortetix.docubin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nortetix.docubin.ws.DocuBin;
import com.nortetix.docubin.ws.WsmShortInfoChildren;
import com.nortetix.webdav.CollectionResource;
import com.nortetix.webdav.WebDAV;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPFactory;
import javax.xml.ws.soap.SOAPFaultException;

import org.junit.Test;

/**
 * The rules the DocuBin jobs rest on: which paths stay in the local file cache, and how the web
 * service's fault texts become HTTP answers.
 */
public class DocuBinResourceManagerTest {

	@Test
	public void systemHiddenAndTemporaryFilesAreNotVisible() {
		// Ordinary documents, the root and folders are visible, and so are near misses of the
		// hidden names below, such as a work-file name ending in .doc, a ~$ name ending in .docx
		// and a plain .tmp file.
		for (String path : new String[] { "/docs/a.txt", "/", "/docs/", "/Word Work File.doc", "/~$book.docx", "/a.tmp" }) {
			assertTrue(path, DocuBinResourceManager.isResourceVisible(path, true));
		}
		// A dot name anywhere in the path hides the resource, even when only a folder has it, as
		// do these system names, work-file .tmp names and the nested ~$ name.
		for (String path : new String[] { "/.DS_Store", "/docs/.hidden/a.txt", "/mach_kernel", "/x/autoexec.bat",
				"/Backups.backupdb", "/docs/desktop.ini", "/Word Work File D_12.tmp", "/MCF-Word Work File 3.tmp",
				"/docs/~$book.xlsx" }) {
			assertFalse(path, DocuBinResourceManager.isResourceVisible(path, true));
		}
	}

	@Test
	public void faultTextsBecomeLoginNotFoundAndForbidden() throws Exception {
		// Denied-access and not-authorized texts become 401.
		assertEquals(401, statusForFault("Access to the database denied for user alice"));
		assertEquals(401, statusForFault("The user is not authorized"));
		// An Error 401 text becomes 404 and an Error 200 text becomes 403, so the number in the
		// text is not the HTTP status.
		assertEquals(404, statusForFault("Error 401. No item at /x.txt"));
		assertEquals(403, statusForFault("Error 200. No access to /x.txt"));
		// The system info call, made to download a listed document, passes its fault on too.
		for (String faulting : new String[] { "getItemAndChildrenShortInfo", "getSystemInfo" }) {
			try {
				// An unrecognised fault is not turned into a status; the SOAPFaultException leaves
				// service.
				statusForFault(faulting, "Error 500. Database offline");
				fail(faulting + ": an unknown fault is passed on");
			} catch (SOAPFaultException e) {
				assertTrue(e.getMessage().contains("Database offline"));
			}
		}
	}

	@Test
	public void folderNotListedYetCanBeCloned() throws Exception {
		// Even with nulls passed for two constructor arguments, clone succeeds and keeps a
		// last-modified time of 5.
		assertEquals(5L, new DocuBinFolder(null, "/a", "/files/a", 5, null).clone().getLastModified().getTime());
	}

	private static int statusForFault(String text) throws Exception {
		return statusForFault("getItemAndChildrenShortInfo", text);
	}

	/**
	 * The status a GET of /x.txt answers when the web service's call named faulting faults with
	 * the given text; the other calls list /x.txt as a five-byte document.
	 */
	private static int statusForFault(String faulting, String text) throws Exception {
		// A Server fault whose fault string is the given text, which then shows up in the
		// exception message.
		SOAPFaultException fault = new SOAPFaultException(SOAPFactory.newInstance().createFault(text,
				new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE, "Server")));
		// Any call but the faulting one answers the same entry of type 1 and file size 5.
		DocuBin webService = fake(DocuBin.class, (method, args) -> {
			if (method.equals(faulting)) {
				throw fault;
			}
			WsmShortInfoChildren document = new WsmShortInfoChildren();
			document.setType(BigDecimal.ONE);
			document.setFileSize(BigDecimal.valueOf(5));
			return document;
		});
		// Only the authenticationRealm init parameter is answered; every other context call
		// returns null.
		ServletContext context = fake(ServletContext.class,
				(method, args) -> "getInitParameter".equals(method) && "authenticationRealm".equals(args[0]) ? "DocuBin" : null);
		DocuBinServlet servlet = new DocuBinServlet();
		servlet.init(fake(ServletConfig.class, (method, args) -> "getServletContext".equals(method) ? context : null));

		// Each call gets a new temporary folder as cache, so nothing cached by an earlier call is
		// found.
		DocuBinResourceManager manager = new DocuBinResourceManager(Files.createTempDirectory("docubin-cache").toFile(),
				webService, servlet);
		// A Basic header built from a user name and password, returned only when the Authorization
		// header is asked for.
		String authorization = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));
		HttpServletRequest request = fake(HttpServletRequest.class, (method, args) -> {
			switch (method) {
			case "getMethod": return "GET";
			case "getPathInfo": return "/x.txt";
			case "getRequestURI": return "/files/x.txt";
			case "getHeader": return "Authorization".equals(args[0]) ? authorization : null;
			default: return null;
			}
		});
		// A one-element array lets the lambda record the status; it stays 0 if setStatus is never
		// called.
		int[] status = new int[1];
		HttpServletResponse response = fake(HttpServletResponse.class, (method, args) -> {
			if ("setStatus".equals(method)) {
				status[0] = (Integer) args[0];
			} else if ("getWriter".equals(method)) {
				// getWriter hands out a writer into a discarded buffer, so any body written goes
				// nowhere.
				return new java.io.PrintWriter(new java.io.StringWriter());
			}
			return null;
		});
		// The override fails the test if the GET of a document is answered as a folder listing.
		new WebDAV(manager) {
			@Override
			protected void writeResponseForCollection(HttpServletRequest request, HttpServletResponse response, CollectionResource resource) {
				fail("no collection is asked for");
			}
		}.service(request, response, context);
		return status[0];
	}

	/**
	 * Lets a fake answer by method name alone; it may throw, so a fake can raise the SOAP fault.
	 */
	interface Answer {
		Object answer(String method, Object[] args) throws Throwable;
	}

	/**
	 * Builds a proxy for the interface type that passes each call's method name and arguments to
	 * answer; args is null for calls without arguments, and a null answer for a primitive return
	 * type throws.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Answer answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answer.answer(method.getName(), args));
	}
}
