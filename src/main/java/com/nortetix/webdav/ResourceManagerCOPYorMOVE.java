/*
 * Adds copy and move to a resource manager; both take destination href and path as separate
 * strings plus an overwrite flag, and both return a boolean.
 */
package com.nortetix.webdav;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ResourceManagerCOPYorMOVE extends ResourceManager {

    /**
     * Takes the source as both href and path, unlike copyTo, which takes only a source path but
     * adds a depth.
     */
    boolean moveTo(String sourceHref, String sourcePath, String destinationPathHref, String destinationPath, final HttpServletRequest req, final HttpServletResponse resp, boolean isOverWrite) throws ActionUnauthorizedException, IllegalRequestException, NoSuchParentException, IOException, NeedLoginException, NoSuchResourceException, BadRequestException, PreconditionFailedException, AlreadyLockedException;

    boolean copyTo(final String path, final String destinationPathHref, final String destinationPath, final HttpServletRequest req, final HttpServletResponse resp, final int depth, final boolean isOverWrite) throws ActionUnauthorizedException, ResourceExistsException, NoSuchParentException, IOException, NeedLoginException, NoSuchResourceException, UnsupportedMethodException;

}
