package com.nortetix.webdav;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves hrefs to resources. COPY/MOVE, DELETE, MKCOL and PUT are added by sub-interfaces that
 * extend this one.
 */
public interface ResourceManager {
    /**
     * Maps the path to a resource
     *
     * @param hrefToResource the HREF of the requested resource
     * @param contextPath the first part of the path to the WebDAV managed resource. For example, if the path url is http://server.example/webdav/filemanager/thisisahref, then the contextPath value would be /webdav/filemanager.
     * @return a Resource for the path
     */
    @NotNull Resource getResource(String hrefToResource, String contextPath, final HttpServletRequest req, final HttpServletResponse resp, final int depth) throws IOException, ActionUnauthorizedException, NeedLoginException, NoSuchResourceException, IllegalRequestException, BadRequestException;

    /**
     * @return a list of extra DAV OPTIONS. e.g. to register "cube" facility, return list containing "cube", thus appending the value "cube" to the header DAV.  Return null (or empty list) if DAV only consists of numbers and not text tokens.
     */
    @Nullable Collection<? extends String> getExtraDavOptions();

    /**
     * Receives the caller's map of href to Resource, along with the request and response.
     */
    void getResources(final Map<String, Resource> hrefs, final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ActionUnauthorizedException, NeedLoginException;
}
