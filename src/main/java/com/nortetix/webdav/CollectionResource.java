package com.nortetix.webdav;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A collection in WebDAV is a resource which can contain other resources.
 */
public interface CollectionResource extends Resource {

    /**
     * Lists the child resources of this collection for the given request.
     */
    List<Resource> getChildren(HttpServletRequest request) throws ActionUnauthorizedException, IOException;
}
