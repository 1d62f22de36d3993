package com.nortetix.docubin;

import com.nortetix.docubin.ws.WsmChildContent;
import com.nortetix.docubin.ws.WsmShortInfoChildren;
import com.nortetix.shared.DebugTimer;
import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.CollectionResource;
import com.nortetix.webdav.NeedLoginException;
import com.nortetix.webdav.NoSuchResourceException;
import com.nortetix.webdav.PlainResource;
import com.nortetix.webdav.Resource;
import com.nortetix.webdav.WebDAV;
import com.nortetix.webdav.impl.DirectoryFileResource;
import com.nortetix.webdav.impl.FileResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.Nullable;

/**
 * A WebDAV folder whose children merge the DocuBin web-service listing with entries from the local
 * file cache at the same path.
 */
public class DocuBinFolder extends DocuBinResource implements CollectionResource {

	private final DocuBinResourceManager manager;
	private final FileResourceManager fileCache;
	private final String path;
	/**
	 * Not final because clone() replaces it with its own copy.
	 */
	private Date modStamp;
	
	// Listing of children returned by DocuBin, kept so later calls
	// don't need to query the web service again.
	private List<WsmChildContent> dbChildren;

	public DocuBinFolder(DocuBinResourceManager manager, String path, String href, long modStamp, FileResourceManager fileCache) {
		// The trailing slash lets child hrefs be built by appending the encoded name. The name is
		// the text after the last '/', or the whole path if there is none.
		super(
			// Make sure href ends with a slash
			href.endsWith("/") ? href : href + "/",
			path.substring(path.lastIndexOf('/') + 1) // last segment of path
			);
		this.manager = manager;
		this.fileCache = fileCache;
		this.path = path;
		this.modStamp = new Date(modStamp);
	}

	@Override
	public DocuBinFolder clone() throws CloneNotSupportedException {
		DocuBinFolder result = (DocuBinFolder)super.clone();
		// Copy cached children list and modStamp too
		result.dbChildren = dbChildren == null ? null : new LinkedList<WsmChildContent>(dbChildren);
		result.modStamp = new Date(modStamp.getTime());
		return result;
	}

	public List<Resource> getChildren(HttpServletRequest request) throws ActionUnauthorizedException, IOException {
		return getChildren(request, null);
	}

	/**
	 * childrenShortInfo is used only if the listing isn't cached yet. Once cached, the listing is
	 * reused for the life of this object, and later arguments are ignored.
	 */
	public List<Resource> getChildren(HttpServletRequest request, @Nullable WsmShortInfoChildren childrenShortInfo) throws
		ActionUnauthorizedException, IOException {

		// Fetch the listing from DocuBin only if we don't have it cached yet
		if (dbChildren == null) {
			if (childrenShortInfo == null) {
				DebugTimer dt = new DebugTimer("DocuBinWS: getItemAndChildrenShortInfo for existing DocuBinFolder" + path);
				childrenShortInfo = manager.getWebService().getItemAndChildrenShortInfo(path, manager.getUser(request));
				dt.stop();
			}
			dbChildren = childrenShortInfo.getWsmChildContent();
		}
		
		// Mac clients are shown dot-files. Other clients have them hidden in both listings below.
		boolean isMac = WebDAV.isMacClient(request.getHeader("user-agent"));

		List<Resource> fsChildren = getCachedChildren(path, getHref(), request);

		// combine the DocuBin listing and the cached listing into the result set
		List<Resource> result = new ArrayList<Resource>(dbChildren.size() + fsChildren.size());
		
		// Context and servlet path, stripped from each child href to get
		// the URI checked against temporarily invisible items.
		String prefix = request.getContextPath() + request.getServletPath();

		for (WsmChildContent child : dbChildren) {
			if (!isMac) {
				// don't offer files/folder which begin with a dot
				if (child.getName().startsWith(".")) {
					continue;
				}
			}

			String childPath = (path.endsWith("/") ? path : path + "/") + child.getName();
			long childModStamp = child.getDateModified().toGregorianCalendar().getTimeInMillis();
			// Type "0" is treated as a folder. Any other value is treated as a file.
			boolean childIsFolder = "0".equals(child.getType());

			String childHref;
			String childUri;
			try {
				// URLEncoder writes spaces as '+', which a path segment would read literally, so
				// they become %20. For example, "My File.pdf" becomes "My%20File.pdf".
				childHref = getHref() + URLEncoder.encode(child.getName(), "utf-8").replaceAll("\\+", "%20");
				if (childIsFolder) {
					// Folder hrefs end in '/', matching the constructor's rule.
					childHref += "/";
				}
				// This assumes the href starts with the context and servlet path. For example,
				// with prefix "/ctx/files", the href "/ctx/files/a/My%20File.pdf" gives "/a/My
				// File.pdf".
				childUri = URLDecoder.decode(childHref.substring(prefix.length()), "utf-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);  // utf-8 is always supported
			}

			// Skip children that are temporarily invisible
			if (manager.isTemporarilyInvisible(childUri)) {
				continue;
			}

			if (childIsFolder) {
				result.add(new DocuBinFolder(manager, childPath, childHref, childModStamp, fileCache));
			} else {
				// A missing size becomes 0, so DocuBinFile serves the document as empty.
				BigDecimal fileSize = child.getWsmChildContentDocumentVersionFileSize();
				result.add(new DocuBinFile(
					manager, childPath, childHref, childModStamp,
					fileSize == null ? 0 : fileSize.longValue(),
					child.getWsmChildContentDocumentVersionSuperContainerPath())
				);
			}
		}

		// Add items from the local file cache
		for (Resource child : fsChildren) {
			if (!isMac) {
				// don't offer files/folder which begin with a dot
				if (child.getDisplayName().startsWith(".")) {
					continue;
				}
			}
			result.add(child);
		}
		
		// alphabetize result
		Collections.sort(result, new Comparator<Resource>(){
			// Names are compared in lower case. The sort is stable, so equal names keep DocuBin
			// entries ahead of cache entries.
			public int compare(Resource o1, Resource o2) {
				return o1.getDisplayName().toLowerCase().compareTo(
					o2.getDisplayName().toLowerCase());
			}
		});
		return result;
	}
	
	/**
	 * Plain files from the cache are always kept. Other resources are kept only when
	 * isResourceVisible returns false for them. A missing cache folder gives an empty list, and a
	 * login failure becomes an unauthorized action.
	 */
	private List<Resource> getCachedChildren(String uri, String href, HttpServletRequest request) throws IOException, ActionUnauthorizedException {
		// get the file listing from the cache
		List<Resource> result;
		
		try {				
			Resource cachedResource = fileCache.getResource(uri, href, request, null, 1);
			if (cachedResource instanceof CollectionResource) {
				List<Resource> fsChildren = ((DirectoryFileResource)cachedResource).getChildren(request);
				// keep plain files, and only those other resources which are not visible
				result = new ArrayList<Resource>(fsChildren.size());
				for (Resource resource : fsChildren) {
					if (!(resource instanceof PlainResource)) {
						if (DocuBinResourceManager.isResourceVisible(resource.getHref(), true)) {
							continue;
						}
					}
					result.add(resource);
				}
			}
			else {
				result = Collections.emptyList();
			}
		} catch (NoSuchResourceException e) {
			result = Collections.emptyList();
		} catch (NeedLoginException e) {
			throw new ActionUnauthorizedException(e);
		}
		return result;
	}

	public Date getLastModified() {
		return modStamp;
	}
}
