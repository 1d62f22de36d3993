/*
 * Serves the discovery resources a CardDAV client reads before it finds its address books. The
 * root names the current user's principal URL, and that principal names the address book home set.
 * getResource derives the path from the request URI and picks either the root or a principal under
 * usersHome. Each resource builds its hrefs from the usersHome and cardDavHome prefixes.
 */
package com.nortetix.webdav.impl;

import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.NeedLoginException;
import com.nortetix.webdav.NoSuchResourceException;
import com.nortetix.webdav.PropFind;
import com.nortetix.webdav.Resource;
import com.nortetix.webdav.ResourceAdaptor;
import com.nortetix.webdav.ResourceManager;
import com.nortetix.webdav.WebDAV;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DAVRootManager implements ResourceManager {
	/**
	 * Both are href prefixes. usersHome needs leading and trailing slashes, because it is matched
	 * against the path and has the username appended to it.
	 */
	private final String usersHome, cardDavHome;

	public DAVRootManager(String usersHome, String cardDavHome) {
		this.usersHome = usersHome;
		this.cardDavHome = cardDavHome;
	}

	@NotNull
	@Override
	public Resource getResource(String path, String href, HttpServletRequest request, HttpServletResponse response, int depth) throws IOException, ActionUnauthorizedException, NeedLoginException, NoSuchResourceException {
		// The path argument is replaced by the request URI minus the context path; "/app/users/x/"
		// in context "/app" gives "/users/x/".
		path = request.getRequestURI().substring(request.getContextPath().length());

		String username = "HowdyBob"; // todo
		if ("/".equals(path)) {
			RootResource resource = new RootResource(request.getRequestURI(), "Root", username);
			if (resource != null) {
				return resource;
			}
		}
		else if (path.startsWith(usersHome)) {
			// With usersHome "/users/", the path "/users/x/" gives "x"; a single trailing slash is
			// removed before the comparison.
			String usernameHref = path.substring(usersHome.length());
			if (usernameHref.endsWith("/")) {
				usernameHref = usernameHref.substring(0, usernameHref.length() - 1);
			}
			// Any principal path other than the current user's is refused, including deeper paths
			// such as "/users/x/extra".
			if (!username.equals(usernameHref)) {
				throw new ActionUnauthorizedException("User " + username +
						" cannot access URI " + path);
			}

			PrincipalResource resource = new PrincipalResource(href, username);
			if (resource != null) {
				return resource;
			}
		}
		else {
			// Paths that are neither "/" nor under usersHome are reported as missing.
			throw new NoSuchResourceException(href);
		}
		throw new IllegalStateException("Resource manager could not find resource for href " + href);
	}

	@Override
	public void getResources(Map<String, Resource> hrefs, HttpServletRequest request, HttpServletResponse response) throws IOException, ActionUnauthorizedException, NeedLoginException {
		throw new AbstractMethodError("This feature has not been implemented yet.");
	}

	/**
	 * Root resource; its href is the full request URI, and it reports where the current user's
	 * principal lives.
	 */
	class RootResource extends ResourceAdaptor {
		private String username;

		RootResource(String href, String displayName, String username) {
			super(href, displayName);
			this.username = username;
		}

		@Nullable
		@Override
		public Date getLastModified() {
			return null;
		}

		@Override
		public void readProperties(PropFind propFind, PropFind.FindResponse response, HttpServletRequest request) throws IOException {
			super.readProperties(propFind, response, request);

			// With usersHome "/users/" and username "x", this gives "/users/x/". That value is
			// returned as both current-user-principal and principal-URL, each wrapped in a DAV
			// href element.
			String userHome = usersHome + username + '/';

			Element currentUserPrincipal = WebDAV.createElement(WebDAV.HREF).addContent(userHome);
			response.add(WebDAV.CURRENT_USER_PRINCIPAL, currentUserPrincipal);

			Element principalUrl = WebDAV.createElement(WebDAV.HREF).addContent(userHome);
			response.add(WebDAV.PRINCIPAL_URL, principalUrl);
		}
	}

	@Override
	public Collection<? extends String> getExtraDavOptions() {
		return null;
	}

	/**
	 * Principal for one user, using the username as its display name.
	 */
	private class PrincipalResource extends ResourceAdaptor {
		private PrincipalResource(String href, String username) {
			super(href, username);
		}

		@Nullable
		@Override
		public Date getLastModified() {
			return null;
		}

		@Override
		public void readProperties(PropFind propFind, PropFind.FindResponse response, HttpServletRequest request) throws IOException {
			super.readProperties(propFind, response, request);

			// The home set is the fixed cardDavHome prefix, so every user gets the same value.
			Element addressBookHomeSet = WebDAV.createElement(WebDAV.HREF).addContent(cardDavHome);
			response.add(QName.valueOf("{urn:ietf:params:xml:ns:carddav}addressbook-home-set"), addressBookHomeSet);
		}
	}
}
