/*
 * Handles the CardDAV addressbook-multiget REPORT. It scans the report body for a DAV prop element
 * and any number of DAV href elements, and maps each href to a resource through the
 * ResourceManager. It then writes one PropFind response covering those resources. Resources are
 * gathered during the scan, but properties are appended only after it, so the prop element may
 * appear before, after or between the hrefs.
 */
package com.nortetix.webdav.impl;

import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.BadRequestException;
import com.nortetix.webdav.IllegalRequestException;
import com.nortetix.webdav.NeedLoginException;
import com.nortetix.webdav.NoSuchResourceException;
import com.nortetix.webdav.PropFind;
import com.nortetix.webdav.Report;
import com.nortetix.webdav.Resource;
import com.nortetix.webdav.ResourceManager;
import com.nortetix.webdav.WebDAV;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.jdom.Element;
import org.jdom.Namespace;

public class AddressBookMultigetReport implements Report {
	@SuppressWarnings({"UnusedDeclaration"})
	private static final Logger log = Logger.getLogger(AddressBookMultigetReport.class.getName());
	
	@Override
	public QName getReportType() {
		// The report is identified as addressbook-multiget in the CardDAV namespace, reusing the
		// prefix declared by CardDAVManager.
		return new QName(CardDAVManager.CARDDAV_NS.getURI(),
				"addressbook-multiget",
				CardDAVManager.CARDDAV_NS.getPrefix());
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void doReport(HttpServletRequest request, HttpServletResponse response, Element reportElement, ResourceManager manager) throws ActionUnauthorizedException, IOException, NeedLoginException, IllegalRequestException, BadRequestException {
		// Stays null until a DAV prop child is seen; a later prop element replaces an earlier one.
		PropFind propFind = null;
		
		List<Resource> requestedItems = new LinkedList<Resource>();
		
		// Only direct children of the report element are inspected, and text or other non-element
		// nodes are skipped.
		for (Object eachChild:reportElement.getChildren()) {
			if (!(eachChild instanceof Element)) {
				continue;
			}
			Element eachElement = (Element) eachChild;
			
			Namespace namespace = eachElement.getNamespace();
			String name = eachElement.getName();
			
			if ("prop".equals(name) && namespace.equals(WebDAV.DAV)) {
				propFind = new PropFind(eachElement);
			}
			else if ("href".equals(name) && namespace.equals(WebDAV.DAV)) {
				String href = eachElement.getText();
				
				// Each href must begin with the context path plus the servlet path. For example,
				// href "/app/dav/book/a.vcf" with prefix "/app/dav" gives the manager path
				// "/book/a.vcf".
				String prefix = request.getContextPath() + request.getServletPath();
				if (!href.startsWith(prefix)) {
					throw new BadRequestException("The href " + href + " lies outside " + prefix);
				}
				String path = href.substring(prefix.length());

				// Depth 0 asks the manager for just the named resource. A missing resource is
				// logged and left out of the response instead of failing the whole report.
				try {
					requestedItems.add(manager.getResource(path,
							href, request, response, 0));
				}
				catch (NoSuchResourceException e) {
					log.warning("Could not find resource at " + href);
				}
			}
		}
		
		// Checked after the loop, so a body with hrefs but no prop is rejected even when every
		// href resolved.
		if (propFind == null) {
			throw new BadRequestException("There were no properties included in the report request");
		}
		
		// Resources are appended in the order their hrefs appeared in the body.
		for (Resource resource:requestedItems) {
			propFind.appendResource(resource, request, 0);
		}
		
		propFind.writeResponse(response);
	}
}
