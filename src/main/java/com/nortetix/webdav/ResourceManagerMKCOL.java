/*
 * Adds collection creation to a resource manager; createCollection can signal an existing
 * resource, a missing parent or an unsupported media type.
 */
package com.nortetix.webdav;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ResourceManagerMKCOL extends  ResourceManager{
    void createCollection(final String href, final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ActionUnauthorizedException, ResourceExistsException, NoSuchParentException, UnsupportedMediaTypeException, NeedLoginException;
}
