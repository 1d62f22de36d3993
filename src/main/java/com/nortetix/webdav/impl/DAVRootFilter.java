/*
 * Intercepts PROPFIND, OPTIONS and REPORT requests and answers them from a DAVRootManager. That
 * manager serves user principals under "/users/" and points clients to address book homes at
 * "/contacts/". Other methods and non-HTTP requests pass down the filter chain unchanged.
 */
package com.nortetix.webdav.impl;

import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.CollectionResource;
import com.nortetix.webdav.ResourceManager;
import com.nortetix.webdav.WebDAV;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DAVRootFilter implements Filter {
	private WebDAV carddav;
	private ServletContext context;

	@Override
	public void init(FilterConfig config) throws ServletException {
		ResourceManager manager = new DAVRootManager("/users/", "/contacts/");
		carddav = new WebDAV(manager) {
			@Override
			protected void writeResponseForCollection(HttpServletRequest request, HttpServletResponse response, CollectionResource resource) throws ActionUnauthorizedException, IOException {
				throw new AbstractMethodError("This feature has not been implemented yet.");
			}
		};
		// Kept so that each handled request can pass the servlet context to WebDAV.service.
		context = config.getServletContext();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// A request is either served here or forwarded, never both.
		boolean didHandle = false;
		if (request instanceof HttpServletRequest) {
			HttpServletRequest httpReq = (HttpServletRequest) request;
			String method = httpReq.getMethod();
			if ("PROPFIND".equals(method) ||
					"OPTIONS".equals(method) ||
					"REPORT".equals(method)) {
				// A handled request is not forwarded, so later filters and the target servlet
				// never see it.
				carddav.service(httpReq, (HttpServletResponse) response, context);
				didHandle = true;
			}
		}
		if (!didHandle) {
			chain.doFilter(request, response);
		}
	}
}
