/*
 * Servlet that answers WebDAV requests for files under the "dav" folder in the user's home
 * directory. init builds the file-backed manager and a WebDAV handler around it. service then
 * hands each request to that handler, so init must run first. Requests that need a collection
 * response raise AbstractMethodError instead of writing one.
 */
package com.nortetix.test;

import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.CollectionResource;
import com.nortetix.webdav.ResourceManager;
import com.nortetix.webdav.WebDAV;
import com.nortetix.webdav.impl.FileResourceManager;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilesServlet extends HttpServlet
{
	private WebDAV webdav;

	@Override
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);

		ResourceManager resourceManager = new FileResourceManager(
			new File(System.getProperty("user.home"), "dav"));

		webdav = new WebDAV(resourceManager) {
			@Override
			protected void writeResponseForCollection(HttpServletRequest request,
				HttpServletResponse response, CollectionResource resource)
				throws ActionUnauthorizedException, IOException
			{
				throw new AbstractMethodError("This feature has not been implemented yet.");
			}
		};
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException
	{
		webdav.service(req, resp, getServletContext());
	}
}
