/*
 * Serves DocuBin content over WebDAV. init reads the cache root (defaulting to DocuBinCache under
 * the user's home), the web service address and the authentication realm. The first request then
 * builds the SOAP client, a DocuBinResourceManager and a WebDAV handler whose collection pages are
 * rendered as HTML listings, and every request is handed to that handler. getSuperContainer builds
 * one shared SCPluginModel on first use.
 */
package com.nortetix.docubin;

import com.nortetix.docubin.ws.DocuBin;
import com.nortetix.docubin.ws.DocuBin_Service;
import com.nortetix.docubin.ws.WsmSystemInfo;
import com.nortetix.servlet.ServletUtil;
import com.nortetix.servlet.UnsupportedAuthenticationException;
import com.nortetix.shared.StringUtils;
import com.nortetix.supercontainer.plugin.SCPluginModel;
import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.CollectionResource;
import com.nortetix.webdav.Resource;
import com.nortetix.webdav.WebDAV;
import com.sun.xml.ws.developer.WSBindingProvider;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

public class DocuBinServlet extends HttpServlet {

	private static final Logger log = Logger.getLogger(DocuBinServlet.class.getName());
		
	private WebDAV webdav;
	private SCPluginModel superContainer;
	private File filesRoot;
	/**
	 * Volatile so other request threads see the update; it is set only after the handler exists,
	 * so a failed connection leaves it false and the next request tries again.
	 */
	volatile boolean didInitialize = false;
	private String wsAddress;
	private String realm;

	@Override
	public void init(ServletConfig config) throws ServletException {

		super.init(config);
		// This property is set for the whole JVM, not just this servlet.
		System.setProperty("java.awt.headless", "true");

		ServletContext context = config.getServletContext();

		String filesRootPath = ServletUtil.configValueForKey(context, "filesRoot");
		// A missing or empty filesRoot setting falls back to the default cache folder.
		if (filesRootPath == null || filesRootPath.length() == 0) {
			filesRootPath = new File(System.getProperty("user.home"), "DocuBinCache").getAbsolutePath();
		}
		filesRoot = new File(filesRootPath);

		// The same address serves both for fetching the WSDL and as the call endpoint.
		wsAddress = ServletUtil.configValueForKey(context, "wsmAddress");

		realm = ServletUtil.configValueForKey(context, "authenticationRealm");
	}

	public String getRealm() {
		return realm;
	}
			
	protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {

		// Set up the Web Services connection and WebDAV handler on the first request.
		if (!didInitialize) {
			URL wsdlUrl = new URL(wsAddress + "?wsdl");
			DocuBin_Service service;
			try {
				// The service name is given in {namespace}localName form.
				service = new DocuBin_Service(wsdlUrl, QName.valueOf("{http://nortetix.com/DocuBin}DocuBin"));
			} catch (Exception e) {
				log.log(Level.WARNING, "Unable to establish Web Services connection to DocuBin: " + e.toString(), e);
				// The failure page names the WSDL address so it can be checked from the server;
				// returning here leaves didInitialize false.
				response.setStatus(500);
				response.setContentType("text/html");
				response.getWriter().write(
					"<html><body>\n" +
					"<p>Unable to establish Web Services connection to DocuBin. Check the URL " +
					wsdlUrl.toExternalForm() + " from the server computer to see if it responds correctly.</p>" +
					"\n<p><i>Error message: " + e.toString() + "</i></p></body></html>"
				);
				return;
			}
			DocuBin webService = service.getDocuBin();
			// Use the configured address rather than the one given in the WSDL
			((WSBindingProvider)webService).setAddress(wsAddress);
			DocuBinResourceManager manager = new DocuBinResourceManager(filesRoot, webService, this);
			// Subclassed only to replace the HTML page written for collections.
			webdav = new WebDAV(manager) {
				@Override
				protected void writeResponseForCollection(HttpServletRequest request, HttpServletResponse response, CollectionResource resource) throws ActionUnauthorizedException, IOException {
					String contextPath = request.getContextPath();
					StringBuilder filesHtml = new StringBuilder();
					for (Resource eachChild : resource.getChildren(request)) {
						// Don't display files which begin with a dot
						if (eachChild.getDisplayName().startsWith(".")) {
							continue;
						}
						// The dir or file class lets the stylesheet style folders and files
						// differently.
						String type = eachChild instanceof CollectionResource ? "dir" : "file";
						filesHtml.append("<li class=\"").append(type).append("\"><a href=\"");
						StringUtils.escapeXMLString(eachChild.getHref(), filesHtml);
						filesHtml.append("\">");
						StringUtils.escapeXMLString(eachChild.getDisplayName(), filesHtml);
						filesHtml.append("</a></li>");
					}

					StringBuilder breadcrumbsHtml = new StringBuilder();
					StringBuilder breadcrumbsHref = new StringBuilder(contextPath + "/files");
					// The text after "/files" is split into segments. For href "/ctx/files/a/b/"
					// this gives "", "a", "b", producing crumbs "/ctx/files/" shown as "/", then
					// "/ctx/files/a/" and "/ctx/files/a/b/".
					String[] parts = resource.getHref().substring(resource.getHref().indexOf("/files") + 6).split("/");
					// An href ending in "/files/" leaves just "/", which splits to an empty array,
					// so one empty segment is substituted to keep the root crumb.
					if (parts.length == 0) {
						parts = new String[] { "" };
					}
					for (String eachPart : parts) {
						breadcrumbsHref.append(eachPart).append("/");
						breadcrumbsHtml.append("<li><a href=\"");
						StringUtils.escapeXMLString(breadcrumbsHref.toString(), breadcrumbsHtml);
						breadcrumbsHtml.append("\">");
						if (eachPart.equals("")) {
							breadcrumbsHtml.append("/");
						} else {
							// Segments stay encoded in the link but are decoded for the visible
							// label.
							StringUtils.escapeXMLString(URLDecoder.decode(eachPart, "UTF-8"), breadcrumbsHtml);
						}
						breadcrumbsHtml.append("</a></li>");
					}

					String currentUser;
					try {
						ServletUtil.Credentials credentials = ServletUtil.credentialsForRequest(request, null, null);
						// Requests without credentials show an empty user name.
						currentUser = credentials == null ? "" : credentials.getUsername();
					} catch (UnsupportedAuthenticationException e) {
						DocuBinServlet.log.log(Level.WARNING, "Could not extract username from request: " + e.toString(), e);
						throw new ActionUnauthorizedException(e);
					}
					StringBuilder currentUserHtml = new StringBuilder();
					StringUtils.escapeXMLString(currentUser, currentUserHtml);

					// Every inserted value except contextPath was escaped above.
					String html =
"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"\n" +
"   \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
"<html>\n" +
"<head>\n" +
"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\t<title>DocuBin</title>\n" +
"\t<link rel=\"stylesheet\" href=\"" + contextPath + "/includes/DocuBin.css\" type=\"text/css\" />\n" +
"</head>\n" +
"<body>\n" +
"<div id=\"header\">\n" +
"\t<div id=\"user\">Logged in as: " + currentUserHtml + "</div>\n" +
"\t<h1>DocuBin</h1>\n" +
"</div>\n" +
"<ul id=\"breadcrumbs\">" + breadcrumbsHtml + "</ul>\n" +
"<div id=\"viewer\">\n" +
"\t<ul id=\"files\">" + filesHtml + "</ul>\n" +
"</div>\n" +
"</body>\n" +
"</html>";
					response.getWriter().write(html);
				}
			};
			didInitialize = true;
		}
		
		try {
		webdav.service(request, response, getServletContext());
		} catch (ServletException e) {
			// Each failure type is logged with method and URI, then rethrown unchanged; Errors are
			// logged at SEVERE.
			log.log(Level.WARNING, "Exception occurred for " + request.getMethod() + " " + request.getRequestURI(), e);
			throw e;
		} catch (IOException e) {
			log.log(Level.WARNING, "Exception occurred for " + request.getMethod() + " " + request.getRequestURI(), e);
			throw e;
		} catch (RuntimeException e) {
			log.log(Level.WARNING, "Exception occurred for " + request.getMethod() + " " + request.getRequestURI(), e);
			throw e;
		} catch (Error e) {
			log.log(Level.SEVERE, "Error occurred for " + request.getMethod() + " " + request.getRequestURI(), e);
			throw e;
		}
	}
	
	public SCPluginModel getSuperContainer(WsmSystemInfo info) throws IOException {
		// Only the first call's info is used; later calls return the same model whatever info they
		// pass. The model is stored only after setBaseUrl returns, so an exception there leaves
		// the field null.
		if (superContainer == null) {
			SCPluginModel scTemp = new SCPluginModel();
			scTemp.setBaseUrl(info.getSuperContainerBaseURL(), info.getSuperContainerName(),
				info.getSuperContainerPassword());
			superContainer = scTemp;
		}
		return superContainer;
	}


}
