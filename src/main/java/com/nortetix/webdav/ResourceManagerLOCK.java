/*
 * Declares locking and unlocking by path; unlike the other manager extensions it does not extend
 * ResourceManager. lock takes an owner, a LockManager scope and a depth, while unlock takes the
 * token and declares no checked exceptions.
 */
package com.nortetix.webdav;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ResourceManagerLOCK {

    void lock(
            final String hrefToResource,
            final String path,
            final String owner,
            final LockManager.LockScope lockScope,
            final int depth,
            final HttpServletRequest req,
            final HttpServletResponse resp) throws AlreadyLockedException, NeedLoginException, IOException, ActionUnauthorizedException, NoSuchResourceException;

    void unlock(final String path, final String lockToken, final HttpServletRequest req, final HttpServletResponse resp);
}
