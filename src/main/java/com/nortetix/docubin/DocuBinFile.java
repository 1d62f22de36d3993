/*
 * Represents one DocuBin document as a plain WebDAV file whose size, modification time and
 * container path are fixed at construction. Content is read by asking the manager for the
 * request's container, which downloads the document into a temporary file; a stream over that file
 * is returned. A licensing failure is reported as an authorization failure.
 */
package com.nortetix.docubin;

import com.nortetix.supercontainer.plugin.DownloadParameters;
import com.nortetix.supercontainer.plugin.UnlicensedException;
import com.nortetix.webdav.ActionUnauthorizedException;
import com.nortetix.webdav.NeedLoginException;
import com.nortetix.webdav.PlainResource;
import com.nortetix.webdav.PropFind;
import com.nortetix.webdav.WebDAV;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class DocuBinFile extends DocuBinResource implements PlainResource {

	private final DocuBinResourceManager manager;
	private final long size;
	private final Date modStamp;
	private final String superContainerPath;


	public DocuBinFile(DocuBinResourceManager manager, String urlPath,
		String href, long modStamp, long size, String superContainerPath) {

		// The display name is the last path element of urlPath, while href is stored unchanged.
		super(href, WebDAV.getFilename(urlPath));
		this.manager = manager;
		
		this.size = size;
		this.modStamp = new Date(modStamp);
		this.superContainerPath = superContainerPath;
	}

	public InputStream getInputStream(HttpServletRequest request) throws
		ActionUnauthorizedException, IOException, NeedLoginException {
			
		// A zero size skips the container download entirely and yields an empty stream.
		if (size == 0) {
			return new ByteArrayInputStream(new byte[0]);
		}
		
		try {
			File tempFile = manager.getSuperContainer(request).
				downloadToTmpDir(superContainerPath, new DownloadParameters(0, 0), false, null);

			// The caller owns the returned stream and must close it.
			return new FileInputStream(tempFile);
		} catch (UnlicensedException e) {
			throw new ActionUnauthorizedException(e.getMessage(), e);
		}
	}
	
	public long getSize() {
		return size;
	}

	public Date getLastModified() {
		return modStamp;
	}

	/**
	 * Overridden to add the last-modified date to the properties.
	 */
	@Override
	public void readProperties(PropFind propFind, PropFind.FindResponse response, HttpServletRequest httpServletRequest) throws IOException {
		// The superclass fills its properties first, then the date is added.
		super.readProperties(propFind, response, httpServletRequest);
		response.setLastModified(getLastModified());
	}

	public String getSuperContainerPath() {
		return superContainerPath;
	}

}
