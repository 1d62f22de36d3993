package com.nortetix.webdav;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * PlainResources are resources that are not Collections.  They represent normal files in WebDAV.  Therefore,
 * they must be readable using an InputStream and they must offer their size.
 */
public interface PlainResource extends Resource {

    /**
     * This method returns an InputStream where the content of the resource may be read from.
     */
    InputStream getInputStream(HttpServletRequest request) throws ActionUnauthorizedException, IOException, NeedLoginException;

    /**
     * Returns the size of this file.  This size must be a definite and known size.  If the size cannot
     * be obtained, an IOException must be thrown.
     */
    long getSize() throws IOException;
}
