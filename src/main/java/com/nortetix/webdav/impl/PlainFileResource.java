/*
 * Wraps a regular file as a WebDAV plain resource whose content and size are read straight from
 * the file on disk.
 */
package com.nortetix.webdav.impl;

import com.nortetix.webdav.PlainResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * A regular file on the filesystem.
 */
public class PlainFileResource extends FileResource implements PlainResource{
    PlainFileResource(File file, String href) {
        super(file, href);
    }

    /**
     * Opens a new stream on each call, and the caller owns it and must close it.
     */
    public InputStream getInputStream(HttpServletRequest request) throws IOException {
        return new FileInputStream(getFile());
    }

    public long getSize() {
        return getFile().length();
    }
}
