/*
 * Serves a file-backed CardDAV store rooted at dataDirectory. "/" maps to an address book home,
 * each non-hidden subdirectory is an address book, and each .vcf file inside one is a contact.
 * getResource turns request paths into these resource objects, writeResource stores PUT bodies as
 * files, and delete removes contact files. Paths are canonicalised and checked against the data
 * directory before they are read or written. ETags and the collection ctag come from file
 * modification times, so a write that moves a file's timestamp changes them.
 */
package com.nortetix.webdav.impl;

import com.nortetix.io.IOUtils;
import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.CollectionResource;
import com.nortetix.webdav.NeedLoginException;
import com.nortetix.webdav.NoSuchParentException;
import com.nortetix.webdav.NoSuchResourceException;
import com.nortetix.webdav.PropFind;
import com.nortetix.webdav.Report;
import com.nortetix.webdav.Resource;
import com.nortetix.webdav.ResourceAdaptor;
import com.nortetix.webdav.ResourceExistsException;
import com.nortetix.webdav.ResourceManager;
import com.nortetix.webdav.ResourceManagerDELETE;
import com.nortetix.webdav.ResourceManagerPUT;
import com.nortetix.webdav.WebDAV;
import com.nortetix.webdav.WriteResult;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CardDAVManager implements ResourceManager, ResourceManagerDELETE, ResourceManagerPUT {
	/**
	 * Root of the store; resolved and written files must canonicalise to this directory or to a
	 * path below it.
	 */
	private File dataDirectory;
	/**
	 * Collection ctag property in the calendarserver namespace, reported only when a PROPFIND asks
	 * for it.
	 */
	private static final QName CTAG = QName.valueOf("{http://calendarserver.org/ns/}getctag");
	public static final Namespace CARDDAV_NS = Namespace.getNamespace("C", "urn:ietf:params:xml:ns:carddav");

	public CardDAVManager(File dataDirectory) {
		this.dataDirectory = dataDirectory;
	}

	@SuppressWarnings({"ConstantConditions"})
	@NotNull
	@Override
	public Resource getResource(String path, String href, HttpServletRequest request, HttpServletResponse response, int depth) throws IOException, ActionUnauthorizedException, NeedLoginException, NoSuchResourceException {
		// The root path is answered without touching the file system, and the given href becomes
		// the home's href, from which child hrefs are built.
		if ("/".equals(path)) {
			AddressBookHomeResource resource = new AddressBookHomeResource(href, "Addressbook home");
			if (resource != null) {
				return resource;
			}
		}
		else {
			File result = new File(dataDirectory, path);
			// Containment is checked before existence. A path such as "/../x" that canonicalises
			// outside the store gets the same NoSuchResourceException as a path that does not
			// exist.
			if (!isInsideDataDirectory(result) || !result.exists()) {
				throw new NoSuchResourceException(href);
			}

			// The type is chosen by path suffix alone: "/book/a.vcf" becomes a contact, while
			// "/book" or "/book/" becomes an address book. This test is case-sensitive, unlike the
			// filter in AddressBookResource.getChildren.
			if (path.endsWith(".vcf")) {
				ContactResource resource = new ContactResource(href, result);
				if (resource != null) {
					return resource;
				}
			}
			else {
				AddressBookResource resource = new AddressBookResource(href, result);
				if (resource != null) {
					return resource;
				}
			}
		}
		throw new IllegalStateException("Couldn't find resource at path " + href);
	}

	@Override
	public void getResources(Map<String, Resource> hrefs, HttpServletRequest request, HttpServletResponse response) throws IOException, ActionUnauthorizedException, NeedLoginException {
		throw new AbstractMethodError("This feature has not been implemented yet.");
	}

	@Override
	public Collection<? extends String> getExtraDavOptions() {
		// Supplies "addressbook" as the single extra DAV option token.
		return Collections.singletonList("addressbook");
	}

	@Override
	public void delete(Resource target, String uri, HttpServletRequest request,
			HttpServletResponse response) throws ActionUnauthorizedException {
		// Only contacts may be deleted; address books and the home are refused with
		// ActionUnauthorizedException.
		if (!(target instanceof ContactResource)) {
			throw new ActionUnauthorizedException("You cannot delete an object of type " +
					target.getClass().getName());
		}
		File vCard = ((ContactResource) target).getVCardFile();
		// A vCard file that is already gone counts as a successful delete.
		if (!vCard.exists()) {
			return;
		}
		if (!vCard.delete()) {
			throw new ActionUnauthorizedException("Could not delete the file at " +
					vCard.getAbsolutePath());
		}
	}

	@Override
	public WriteResult writeResource(String uri, InputStream inputStream,
			HttpServletRequest request, HttpServletResponse response)
			throws ResourceExistsException, NoSuchParentException, IOException,
			ActionUnauthorizedException, NeedLoginException {
		// The URI is resolved under dataDirectory, so "/book/new.vcf" becomes
		// dataDirectory/book/new.vcf. The containment check runs before any directory is created.
		File oldFile = new File(dataDirectory, uri);
		if (!isInsideDataDirectory(oldFile)) {
			throw new ActionUnauthorizedException("Cannot write to URI " + uri);
		}
		// Missing parent directories are created, so a PUT into a not-yet-existing address book
		// directory creates that book.
		if (!oldFile.getParentFile().exists()) {
			if (!oldFile.getParentFile().mkdirs()) {
				throw new IOException("Could not create data storage directory at " +
						oldFile.getParentFile().getAbsolutePath());
			}
		}
		// Recorded before the stream is opened, because opening a FileOutputStream creates the
		// file and exists() would then return true.
		boolean didOverwrite = oldFile.exists();
		FileOutputStream outStream = new FileOutputStream(oldFile);
		// The finally block closes both the file and the request stream whether or not the copy
		// throws.
		try {
			IOUtils.writeInputToOutput(inputStream, outStream, 8192);
		}
		finally {
			outStream.close();
			inputStream.close();
		}
		// The ETag is taken after the file is closed, so it reflects the modification time of the
		// finished write.
		String etag = eTagForFile(oldFile);
		return new WriteResult(didOverwrite, etag);
	}

	/**
	 * Collection at "/" whose children are the visible subdirectories of dataDirectory, each
	 * exposed as an AddressBookResource.
	 */
	private class AddressBookHomeResource extends ResourceAdaptor implements CollectionResource {
		private AddressBookHomeResource(String href, String displayName) {
			super(href, displayName);
		}

		@Nullable
		@Override
		public Date getLastModified() {
			return null;
		}

		@Override
		public void readProperties(PropFind propFind, PropFind.FindResponse response, HttpServletRequest request) {
			// This collection has no extra properties that we can think of.
		}

		@SuppressWarnings({"ConstantConditions"})
		@Override
		public List<Resource> getChildren(HttpServletRequest request) throws ActionUnauthorizedException {
			List<Resource> result = new LinkedList<Resource>();

			// Hidden entries and plain files are filtered out, leaving only directories.
			File[] addressBookDirectories = dataDirectory.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return !pathname.isHidden() && pathname.isDirectory();
				}
			});
			for (File addressBook:addressBookDirectories) {
				// The directory name is appended directly to the home href, so a home href of
				// "/dav/" and a directory "work" give "/dav/work/".
				String childRef = getHref() + addressBook.getName();
				if (addressBook.isDirectory()) {
					childRef += "/";
				}
				result.add(new AddressBookResource(childRef, addressBook));
			}

			return result;
		}
	}

	/**
	 * Quotes the file's last-modified milliseconds; a time of 1000 ms gives the ETag "1000"
	 * wrapped in double quotes.
	 */
	private String eTagForFile(File theFile) {
		return '"' + Long.toString(theFile.lastModified()) + '"';
	}

	/**
	 * Both paths are canonicalised, so ".." segments and symbolic links are resolved before
	 * comparing. Equality accepts the root itself. Otherwise a separator is added to the base, so
	 * that a sibling such as "/data2" does not match base "/data".
	 */
	private boolean isInsideDataDirectory(File file) throws IOException {
		String base = dataDirectory.getCanonicalPath();
		String target = file.getCanonicalPath();
		if (target.equals(base)) {
			return true;
		}
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Address book backed by one directory; its children are the .vcf files inside it, and it
	 * offers the addressbook-multiget report.
	 */
	private class AddressBookResource extends ResourceAdaptor
			implements CollectionResource
	{
		private File directory;
		private AddressBookResource(String href, File directory) {
			super(href, directory.getName());
			this.directory = directory;
		}

		@Override
		public Collection<? extends Report> getReports() {
			return Collections.singletonList(new AddressBookMultigetReport());
		}

		@Nullable
		@Override
		public Date getLastModified() {
			return null;
		}

		@Override
		public void readProperties(PropFind propFind, PropFind.FindResponse response, HttpServletRequest request) {
			// Every address book advertises the CardDAV addressbook resource type, whatever
			// properties were requested.
			response.add(WebDAV.RESOURCE_TYPE, new Element("addressbook", CARDDAV_NS));
			if (propFind.isQuerying(CTAG)) {
				// The ctag uses the latest modification time among the directory and its direct
				// entries, so adding or editing a contact file changes it.
				long dateModified = directory.lastModified();
				for (File eachChild:directory.listFiles()) {
					dateModified = Math.max(dateModified, eachChild.lastModified());
				}
				// The six S letters zero-pad the millisecond count, so 45 ms prints as "000045";
				// the value changes at millisecond granularity.
				String ctag = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date(dateModified));
				response.add(CTAG, new Text(ctag));
			}
			
			// The collection ETag comes from the directory's own timestamp only, unlike the ctag,
			// which also looks at the entries.
			response.add(WebDAV.ETAG, new Text(eTagForFile(directory)));
		}

		@Override
		public List<Resource> getChildren(HttpServletRequest request) throws ActionUnauthorizedException {
			List<Resource> result = new LinkedList<Resource>();

			File[] childrenFiles = directory.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// The extension match is case-insensitive here, so "A.VCF" is listed even
					// though getResource would treat that path as an address book.
					return !pathname.isHidden() && pathname.getName().toLowerCase().endsWith(".vcf");
				}
			});

			for (File vCardFile:childrenFiles) {
				String href = getHref() + vCardFile.getName();

				// The child href is the collection href plus the file name, so the collection href
				// needs a trailing "/" for the contact to nest under it.
				ContactResource eachContact = new ContactResource(href, vCardFile);
				result.add(eachContact);
			}

			return result;
		}
	}

	/**
	 * Contact backed by one vCard file; its properties add the file's ETag and its full text as
	 * address-data.
	 */
	private class ContactResource extends ResourceAdaptor {
		private File vCardFile;

		private ContactResource(String href, File vCardFile) {
			super(href, null);
			this.vCardFile = vCardFile;
		}

		@Override
		public String getDisplayName() {
			return "Get this from vCard";
		}

		@Nullable
		@Override
		public Date getLastModified() {
			return new Date(vCardFile.lastModified());
		}

		@Override
		public void readProperties(PropFind propFind, PropFind.FindResponse response, HttpServletRequest request) throws IOException {
			// Base properties are added first, then the ETag, then the vCard content.
			super.readProperties(propFind, response, request);

			response.add(WebDAV.ETAG, new Text(eTagForFile(vCardFile)));
			// The whole file is read into memory and returned as CDATA under the CardDAV
			// address-data property.
			String vCardString = IOUtils.fileAsString(vCardFile);
			response.add(new QName(CARDDAV_NS.getURI(),
					"address-data",
					CARDDAV_NS.getPrefix()),
					new CDATA(vCardString));
		}

		/**
		 * Lets delete reach the backing file of a contact.
		 */
		public File getVCardFile() {
			return vCardFile;
		}
	}
}
