/*
 * Adds content upload to a resource manager; writeResource reads the body stream and returns a
 * WriteResult that says whether it overwrote and gives the new ETag.
 */
package com.nortetix.webdav;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ResourceManagerPUT extends ResourceManager{

    WriteResult writeResource(String hrefToResource, InputStream inputStream, HttpServletRequest req, HttpServletResponse resp) throws IllegalRequestException, NoSuchParentException, IOException, ActionUnauthorizedException, NeedLoginException, BadRequestException, PreconditionFailedException, AlreadyLockedException;
}
