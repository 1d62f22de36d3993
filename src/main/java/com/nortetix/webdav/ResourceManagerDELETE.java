/*
 * Adds deletion to a resource manager; delete receives the already resolved resource along with
 * its href and the servlet request and response.
 */
package com.nortetix.webdav;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ResourceManagerDELETE extends ResourceManager {
    void delete(final Resource resource, final String href, final HttpServletRequest req, final HttpServletResponse resp) throws ActionUnauthorizedException, IOException, NoSuchResourceException, NeedLoginException, IllegalRequestException, PreconditionFailedException, AlreadyLockedException, BadRequestException;
}
