/*
 * Builds a CardDAVManager over a configured directory when the servlet starts, wraps it in a
 * WebDAV handler, and passes every request to that handler. If the directory cannot be created,
 * init still completes; the error is stored and rethrown on each request.
 */
package com.nortetix.webdav.impl;

import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.CollectionResource;
import com.nortetix.webdav.WebDAV;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A simple servlet that gets configured through web.xml.
 *
 * This servlet can be a good starting point for a standalone CardDAV implementation (
 * as opposed to a CardDAV implementation living alongside other WebDAV functionality).
 */
public class CardDAVServlet extends HttpServlet {
	private WebDAV carddav;
	private IOException startupException = null;

	@SuppressWarnings({"ConstantConditions"})
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// The cardDavRoot init parameter names the store directory, and "/CardDAV/" is used when
		// it is absent.
		String docroot = config.getInitParameter("cardDavRoot");
		if (docroot == null) {
			docroot = "/CardDAV/";
		}
		File root = new File(docroot);
		if (!root.exists()) {
			// mkdir creates only the last path element, so a root whose parent does not exist
			// fails here and the error is stored.
			if (!root.mkdir()) {
				startupException = new IOException("Cannot create CardDAV directory at " +
						root.getAbsolutePath());
			}
		}
		CardDAVManager manager = new CardDAVManager(root);
		// The manager and the handler are still built when the directory is missing; service
		// refuses requests before they reach them.
		carddav = new WebDAV(manager) {
			@Override
			protected void writeResponseForCollection(HttpServletRequest request, HttpServletResponse response, CollectionResource resource) throws ActionUnauthorizedException, IOException {
				throw new AbstractMethodError("This feature has not been implemented yet.");
			}
		};
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (startupException != null) {
			// Every request fails with the stored exception when the root directory could not be
			// created at startup.
			throw startupException;
		}
		carddav.service(req, resp, getServletContext());
	}
}
