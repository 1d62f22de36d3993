/*
 * Base for resources backed by one java.io.File. The display name, last-modified date and toString
 * all come from the file, while href handling and the base properties come from ResourceAdaptor.
 */
package com.nortetix.webdav.impl;

import com.nortetix.webdav.PropFind;
import com.nortetix.webdav.Report;
import com.nortetix.webdav.Resource;
import com.nortetix.webdav.ResourceAdaptor;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public abstract class FileResource extends ResourceAdaptor implements Resource {
	private final File file;

	/**
	 * The file name is passed up as the display name, and getDisplayName also reads it from the
	 * file.
	 */
	FileResource(File file, String href) {
		super(href, file.getName());
		this.file = file;
	}

	File getFile() {
		return file;
	}

	@Override
	public Date getLastModified() {
		// File.lastModified returns 0 for a file that does not exist, which gives the epoch as the
		// date.
		return new Date(file.lastModified());
	}

	@Override
	public String getDisplayName() {
		return file.getName();
	}
	
	@Override
	public String toString() {
		return file.toString();
	}

	@Override
	public void readProperties(PropFind propFind, PropFind.FindResponse response, HttpServletRequest request) throws IOException {
		super.readProperties(propFind, response, request);
	}

	@Override
	public Collection<? extends Report> getReports() {
		return null;
	}
}
