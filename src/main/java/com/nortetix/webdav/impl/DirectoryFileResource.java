/*
 * Exposes a file-system directory as a WebDAV collection. Each child is wrapped as a directory or
 * plain file resource, with an href formed by appending its name to this href. PROPFIND adds a
 * directory content type, an exclusive write lock entry when one is requested, and an empty
 * lockdiscovery.
 */
package com.nortetix.webdav.impl;

import com.nortetix.webdav.CollectionResource;
import com.nortetix.webdav.PropFind;
import com.nortetix.webdav.Resource;
import com.nortetix.webdav.WebDAV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;
import org.jdom.Text;

public class DirectoryFileResource extends FileResource implements CollectionResource {
	protected DirectoryFileResource(File file, String href) {
		super(file, href);
	}

	/**
	 * Lists every entry, hidden ones included. Child hrefs are this href plus the name, so this
	 * href must end in "/" for children to nest, and no "/" is added for child directories.
	 */
	public List<Resource> getChildren(HttpServletRequest request) {
		File[] children = getFile().listFiles();
		List<Resource> result = new ArrayList<Resource>(children.length);

		for (File child:children) {
			if (child.isDirectory()) {
				result.add(new DirectoryFileResource(child, getHref() + child.getName()));
			}
			else {
				result.add(new PlainFileResource(child, getHref() + child.getName()));
			}
		}

		return result;
	}

	@Override
	public void readProperties(PropFind propFind, PropFind.FindResponse response, HttpServletRequest request) throws IOException {
		super.readProperties(propFind, response, request);

		response.add(WebDAV.CONTENT_TYPE, new Text("httpd/unix-directory"));

		// Built only when requested: one lockentry that pairs an exclusive lock scope with a write
		// lock type.
		if (propFind.isQuerying(WebDAV.SUPPORTED_LOCK)) {
			Element lockentry = WebDAV.createElement(WebDAV.LOCKENTRY);
			Element lockscope = WebDAV.createElement(WebDAV.LOCKSCOPE);
			Element exclusive = WebDAV.createElement(WebDAV.LOCKSCOPE_EXCLUSIVE);
			Element locktype = WebDAV.createElement(WebDAV.LOCKTYPE);
			Element write = WebDAV.createElement(WebDAV.LOCKTYPE_WRITE);

			lockentry.addContent(lockscope);
			lockscope.addContent(exclusive);

			lockentry.addContent(locktype);
			locktype.addContent(write);

			response.add(WebDAV.SUPPORTED_LOCK, lockentry);
		}

		// lockdiscovery is always added with no content.
		response.add(WebDAV.LOCKDISCOVERY, null);
	}
}
