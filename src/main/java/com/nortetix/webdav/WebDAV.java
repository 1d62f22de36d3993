/*
 * Maps the HTTP method of each request to calls on the ResourceManager, LockManager and the
 * request-body parsers, and turns the checked exceptions of those calls into status codes. service
 * is the entry point: it hands off to dispatch and catches every protocol exception in one place,
 * so each branch of dispatch only throws. PUT, DELETE, MKCOL, COPY and MOVE run only when the
 * manager implements the matching ResourceManager sub-interface; otherwise they answer 405 with an
 * Allow header from getAllowedMethods. Every method that changes a resource checks LockManager's
 * locks on the affected paths before the manager is called.
 */
package com.nortetix.webdav;

import com.nortetix.io.IOUtils;
import com.nortetix.servlet.ServletUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Carries out WebDAV requests against a ResourceManager. Servlets and filters create one with
 * their manager and hand each request to service. The methods a manager can carry out are given
 * by the ResourceManager sub-interfaces it implements; every resource can be locked, because
 * LockManager holds the locks.
 */
public abstract class WebDAV {
    /**
     * The prefix "D" is what davName copies into each DAV: QName below, so createElement writes
     * those elements as D:name.
     */
    public static final Namespace DAV = Namespace.getNamespace("D", "DAV:");

    /**
     * These must stay below DAV, because static fields initialize in order and davName reads DAV.
     */
    public static final QName HREF = davName("href");
    public static final QName PROP = davName("prop");
    public static final QName PROPSTAT = davName("propstat");
    public static final QName STATUS = davName("status");
    public static final QName MULTISTATUS = davName("multistatus");
    public static final QName RESPONSE = davName("response");
    public static final QName COLLECTION = davName("collection");
    public static final QName RESOURCE_TYPE = davName("resourcetype");
    public static final QName CONTENT_LENGTH = davName("getcontentlength");
    public static final QName CONTENT_TYPE = davName("getcontenttype");
    public static final QName DISPLAY_NAME = davName("displayname");
    public static final QName LAST_MODIFIED = davName("getlastmodified");
    public static final QName ETAG = davName("getetag");
    public static final QName SUPPORTED_REPORT_SET = davName("supported-report-set");
    public static final QName SUPPORTED_REPORT = davName("supported-report");
    public static final QName SUPPORTED_LOCK = davName("supportedlock");
    public static final QName LOCKENTRY = davName("lockentry");
    public static final QName LOCKSCOPE = davName("lockscope");
    public static final QName LOCKSCOPE_EXCLUSIVE = davName("exclusive");
    public static final QName LOCKSCOPE_SHARED = davName("shared");
    public static final QName LOCKTYPE = davName("locktype");
    public static final QName LOCKTYPE_WRITE = davName("write");
    public static final QName LOCKDISCOVERY = davName("lockdiscovery");
    public static final QName ACTIVELOCK = davName("activelock");
    public static final QName DEPTH = davName("depth");
    public static final QName OWNER = davName("owner");
    public static final QName TIMEOUT = davName("timeout");
    public static final QName LOCKTOKEN = davName("locktoken");
    public static final QName LOCKROOT = davName("lockroot");
    public static final QName CURRENT_USER_PRINCIPAL = davName("current-user-principal");
    public static final QName PRINCIPAL_URL = davName("principal-URL");
    /**
     * The marker PropFind keeps when every property is wanted.
     */
    public static final QName ALL_PROP = davName("allprop");

    /**
     * The DAV: live properties a client may not set.
     */
    private static final Set<String> PROTECTED_PROPERTIES = new HashSet<String>(Arrays.asList(
            "creationdate", "getcontentlength", "getetag", "getlastmodified", "lockdiscovery",
            "resourcetype", "supportedlock", "supported-report-set"));

    /**
     * Its type, checked with instanceof on each request, decides which changing methods are
     * carried out and which are listed in Allow.
     */
    private final ResourceManager manager;

    public WebDAV(ResourceManager manager) {
        this.manager = manager;
    }

    /**
     * Writes what a GET of a collection shows, as text/html in UTF-8.
     */
    protected abstract void writeResponseForCollection(HttpServletRequest request, HttpServletResponse response, CollectionResource resource) throws ActionUnauthorizedException, IOException;

    /**
     * Carries out one request. The resource path is the request's path info, the href its URI.
     * Failures the protocol knows become their status, with the message as a plain-text body.
     */
    public void service(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws ServletException, IOException {
        // Kept so that the ResourceExistsException handler can choose its status by method.
        final String method = request.getMethod();
        try {
            dispatch(method, request, response, servletContext);
        } catch (NeedLoginException e) {
            // The realm and the message both travel in the exception.
            ServletUtil.sendCredentialsRequest(response, e.getRealm(), e.getMessage());
        } catch (ActionUnauthorizedException e) {
            sendStatus(response, HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        } catch (NoSuchResourceException e) {
            sendStatus(response, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
        } catch (ResourceExistsException e) {
            // MKCOL on an existing resource gives 405, COPY or MOVE onto one gives 412, and any
            // other method gives 409.
            final int status;
            if ("MKCOL".equals(method)) {
                status = HttpServletResponse.SC_METHOD_NOT_ALLOWED;
            } else if ("COPY".equals(method) || "MOVE".equals(method)) {
                status = HttpServletResponse.SC_PRECONDITION_FAILED;
            } else {
                status = HttpServletResponse.SC_CONFLICT;
            }
            sendStatus(response, status, e.getMessage());
        } catch (IllegalRequestException e) {
            sendStatus(response, HttpServletResponse.SC_CONFLICT, e.getMessage());
        } catch (BadRequestException e) {
            sendStatus(response, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        } catch (JDOMException e) {
            sendStatus(response, HttpServletResponse.SC_BAD_REQUEST, "The request body is not valid XML: " + e.getMessage());
        } catch (PreconditionFailedException e) {
            sendStatus(response, HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
        } catch (AlreadyLockedException e) {
            // 423 is the WebDAV Locked status; the exception's own message is not sent.
            sendStatus(response, 423, "The resource is locked");
        } catch (UnsupportedMediaTypeException e) {
            sendStatus(response, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, e.getMessage());
        } catch (UnsupportedMethodException e) {
            sendStatus(response, HttpServletResponse.SC_NOT_IMPLEMENTED, e.getMessage());
        }
    }

    private void dispatch(String method, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws IOException, NeedLoginException, ActionUnauthorizedException, NoSuchResourceException, IllegalRequestException, BadRequestException, JDOMException, PreconditionFailedException, AlreadyLockedException, UnsupportedMediaTypeException, UnsupportedMethodException {
        // A request with no path info is treated as a request for the root collection "/".
        final String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
        final String href = request.getRequestURI();
        // Only "0" gives depth 0; a missing header, "1" and "infinity" all give 1, so dispatch
        // never passes a depth greater than 1.
        final int depth = "0".equals(request.getHeader("Depth")) ? 0 : 1;

        if ("OPTIONS".equals(method)) {
            // Compliance classes 1 and 2 are always announced, class 2 being locking, then any
            // classes the manager adds; for example, extras ["x"] give "1, 2, x".
            final StringBuilder dav = new StringBuilder("1, 2");
            final Collection<? extends String> extraOptions = manager.getExtraDavOptions();
            if (extraOptions != null) {
                for (String option : extraOptions) {
                    dav.append(", ").append(option);
                }
            }
            response.setHeader("DAV", dav.toString());
            // Allow lists the changing methods only when the manager's interfaces support them.
            response.setHeader("Allow", getAllowedMethods());
            response.setHeader("MS-Author-Via", "DAV");
            response.setStatus(HttpServletResponse.SC_OK);

        } else if ("PROPFIND".equals(method)) {
            // The body is read whole first, so an empty body, which cannot be parsed as XML, can
            // be told apart and given the no-argument PropFind.
            final byte[] body = readBody(request);
            final PropFind propFind = body.length == 0 ? new PropFind() : new PropFind(new ByteArrayInputStream(body));
            propFind.appendResource(manager.getResource(path, href, request, response, depth), request, depth);
            // The status and content type go out before propFind writes the body, since headers
            // cannot change once the response is committed.
            sendMultiStatus(response);
            propFind.writeResponse(response);

        } else if ("PROPPATCH".equals(method)) {
            // The lock is checked before the body is parsed or any property is changed.
            LockManager.getInstance().checkLock(path, true, request);
            final PropPatch propPatch = new PropPatch(request.getInputStream());
            propPatch.patchResource(manager.getResource(path, href, request, response, depth), request);
            sendMultiStatus(response);
            propPatch.writeResponse(response);

        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            // The resource is resolved first so that GET and HEAD both pick their headers by its
            // kind.
            final Resource resource = manager.getResource(path, href, request, response, depth);
            if (resource instanceof CollectionResource) {
                // HEAD gets the same content type but no body.
                response.setContentType("text/html; charset=UTF-8");
                if ("GET".equals(method)) {
                    writeResponseForCollection(request, response, (CollectionResource) resource);
                }
            } else if (resource instanceof PlainResource) {
                final PlainResource plainResource = (PlainResource) resource;
                // The MIME type is looked up from the display name in the servlet container's
                // mappings; an unknown name falls back to octet-stream.
                final String mimeType = servletContext.getMimeType(resource.getDisplayName());
                response.setContentType(mimeType == null ? "application/octet-stream" : mimeType);
                // Length and Last-Modified are set for HEAD as well, so both methods report the
                // same headers.
                response.setContentLengthLong(plainResource.getSize());
                if (resource.getLastModified() != null) {
                    response.setDateHeader("Last-Modified", resource.getLastModified().getTime());
                }
                if ("GET".equals(method)) {
                    final InputStream in = plainResource.getInputStream(request);
                    // The resource stream is closed even when copying to the client fails.
                    try {
                        writeInputToOutput(in, response.getOutputStream());
                    } finally {
                        in.close();
                    }
                }
            } else {
                // A resource that is neither a collection nor a plain resource cannot be read.
                sendStatus(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, method + " is not allowed on " + href);
            }

        } else if ("PUT".equals(method)) {
            // Without ResourceManagerPUT the body is never read, and the answer is 405 with the
            // Allow header.
            if (manager instanceof ResourceManagerPUT) {
                LockManager.getInstance().checkLock(path, true, request);
                final WriteResult result = ((ResourceManagerPUT) manager).writeResource(path, request.getInputStream(), request, response);
                if (result.getNewETag() != null) {
                    response.setHeader("ETag", result.getNewETag());
                }
                // The answer is 204 when an existing resource was replaced and 201 when a new one
                // was made.
                response.setStatus(result.didOverwrite() ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
            } else {
                sendMethodNotAllowed(response, method);
            }

        } else if ("DELETE".equals(method)) {
            if (manager instanceof ResourceManagerDELETE) {
                // The resource is resolved before delete, so the manager receives both the
                // resolved resource and its path.
                LockManager.getInstance().checkLock(path, true, request);
                ((ResourceManagerDELETE) manager).delete(manager.getResource(path, href, request, response, depth), path, request, response);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                sendMethodNotAllowed(response, method);
            }

        } else if ("MKCOL".equals(method)) {
            if (manager instanceof ResourceManagerMKCOL) {
                LockManager.getInstance().checkLock(path, true, request);
                ((ResourceManagerMKCOL) manager).createCollection(path, request, response);
                response.setStatus(HttpServletResponse.SC_CREATED);
            } else {
                sendMethodNotAllowed(response, method);
            }

        } else if ("COPY".equals(method) || "MOVE".equals(method)) {
            if (manager instanceof ResourceManagerCOPYorMOVE) {
                final ResourceManagerCOPYorMOVE copyOrMoveManager = (ResourceManagerCOPYorMOVE) manager;
                final String destination = request.getHeader("Destination");
                // A missing Destination becomes a 400 through BadRequestException.
                if (destination == null) {
                    throw new BadRequestException(method + " needs a Destination header");
                }
                final URI destinationUri;
                try {
                    destinationUri = new URI(destination);
                } catch (URISyntaxException e) {
                    throw new BadRequestException("The Destination header is not a valid URI: " + destination, e);
                }
                // The raw path keeps its percent escapes for the href, while the decoded path is
                // the one matched against the servlet prefix.
                final String destinationHref = destinationUri.getRawPath();
                final String prefix = request.getContextPath() + request.getServletPath();
                // A URI with no path, such as "mailto:x", or a path outside this servlet is
                // refused with 400, so the substring below never cuts a shorter path.
                if (destinationUri.getPath() == null || !destinationUri.getPath().startsWith(prefix)) {
                    throw new BadRequestException("The destination " + destination + " lies outside " + prefix);
                }
                final String destinationPath = destinationUri.getPath().substring(prefix.length());
                // Overwriting is allowed unless the header is exactly "F"; a missing header or "T"
                // both allow it.
                final boolean overwrite = !"F".equals(request.getHeader("Overwrite"));

                final boolean didOverwrite;
                if ("MOVE".equals(method)) {
                    // MOVE changes both ends, so locks on the source and the destination are
                    // checked; COPY leaves the source as it is and checks only the destination.
                    LockManager.getInstance().checkLock(path, true, request);
                    LockManager.getInstance().checkLock(destinationPath, true, request);
                    didOverwrite = copyOrMoveManager.moveTo(path, href, destinationPath, destinationHref, request, response, overwrite);
                } else {
                    LockManager.getInstance().checkLock(destinationPath, true, request);
                    didOverwrite = copyOrMoveManager.copyTo(path, destinationPath, destinationHref, request, response, depth, overwrite);
                }
                response.setStatus(didOverwrite ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
            } else {
                sendMethodNotAllowed(response, method);
            }

        } else if ("LOCK".equals(method)) {
            // A body asks for a new lock; an empty body refreshes a lock instead.
            final byte[] body = readBody(request);
            final LockRequest lockRequest;
            final LockManager.Lock lock;
            if (body.length > 0) {
                lockRequest = new LockRequest(new ByteArrayInputStream(body));
                // The manager's own lock hook runs first, so when it throws, LockManager records
                // no lock.
                if (manager instanceof ResourceManagerLOCK) {
                    ((ResourceManagerLOCK) manager).lock(path, href, lockRequest.getRequestedOwnerString(), lockRequest.getLockScope(), depth, request, response);
                }
                final String depthHeader = request.getHeader("Depth");
                // The raw Depth header is passed, defaulting to "infinity" when it is absent,
                // rather than the 0-or-1 depth used elsewhere.
                lock = LockManager.getInstance().lock(path, lockRequest.getLockType(), lockRequest.getLockScope(), lockRequest.getRequestedOwnerElement(), depthHeader == null ? "infinity" : depthHeader, request);
            } else {
                lockRequest = new LockRequest();
                lock = LockManager.getInstance().refresh(path, request);
            }
            response.setStatus(HttpServletResponse.SC_OK);
            // The token is wrapped in angle brackets, the form in which the Lock-Token header
            // carries it.
            response.setHeader("Lock-Token", "<" + lock.getToken() + ">");
            response.setContentType("text/xml; charset=UTF-8");
            // For a refresh, the empty LockRequest still writes the lock-discovery response for
            // the refreshed lock.
            lockRequest.writeResponse(response, lock, href);

        } else if ("UNLOCK".equals(method)) {
            final String lockToken = request.getHeader("Lock-Token");
            // LockManager drops the lock before the manager's unlock hook runs.
            LockManager.getInstance().unlock(lockToken);
            if (manager instanceof ResourceManagerLOCK) {
                ((ResourceManagerLOCK) manager).unlock(path, lockToken, request, response);
            }
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);

        } else if ("REPORT".equals(method)) {
            final SAXBuilder builder = new SAXBuilder();
            // The request body is untrusted; do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final Element reportElement = builder.build(request.getInputStream()).getRootElement();
            // The report type is the root element's namespace and local name; for example, a root
            // element foo in DAV: gives {DAV:}foo.
            final QName reportType = new QName(reportElement.getNamespaceURI(), reportElement.getName());

            final Collection<? extends Report> reports = manager.getResource(path, href, request, response, depth).getReports();
            if (reports != null) {
                for (Report report : reports) {
                    // The first report on the resource whose type matches handles the request, and
                    // the return skips the 403 below.
                    if (reportType.equals(report.getReportType())) {
                        sendMultiStatus(response);
                        report.doReport(request, response, reportElement, manager);
                        return;
                    }
                }
            }
            // No matching report, or a resource with no reports at all, answers 403.
            sendStatus(response, HttpServletResponse.SC_FORBIDDEN, "The report " + reportType + " is not supported on " + href);

        } else {
            // Any method not handled above answers 501.
            sendStatus(response, HttpServletResponse.SC_NOT_IMPLEMENTED, method + " is not implemented");
        }
    }

    /**
     * The methods this manager can carry out, for the Allow header.
     */
    private String getAllowedMethods() {
        // The base methods are always listed; for example, a manager implementing only
        // ResourceManagerPUT and ResourceManagerDELETE adds ", PUT, DELETE".
        final StringBuilder allowed = new StringBuilder("OPTIONS, PROPFIND, PROPPATCH, GET, HEAD, LOCK, UNLOCK, REPORT");
        if (manager instanceof ResourceManagerPUT) {
            allowed.append(", PUT");
        }
        if (manager instanceof ResourceManagerDELETE) {
            allowed.append(", DELETE");
        }
        if (manager instanceof ResourceManagerMKCOL) {
            allowed.append(", MKCOL");
        }
        if (manager instanceof ResourceManagerCOPYorMOVE) {
            allowed.append(", COPY, MOVE");
        }
        return allowed.toString();
    }

    private static byte[] readBody(HttpServletRequest request) throws IOException {
        // The whole body is held in memory; a request with no body gives a zero-length array.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeInputToOutput(request.getInputStream(), body);
        return body.toByteArray();
    }

    private static void sendMultiStatus(HttpServletResponse response) {
        // 207 is Multi-Status; the caller writes the XML body after this.
        response.setStatus(207);
        response.setContentType("text/xml; charset=UTF-8");
    }

    private void sendMethodNotAllowed(HttpServletResponse response, String method) throws IOException {
        response.setHeader("Allow", getAllowedMethods());
        sendStatus(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, method + " is not supported here");
    }

    private static void sendStatus(HttpServletResponse response, int status, String message) throws IOException {
        response.setStatus(status);
        // The content type is set before getWriter so that the writer encodes UTF-8; a null
        // message leaves the body empty.
        response.setContentType("text/plain; charset=UTF-8");
        if (message != null) {
            response.getWriter().write(message);
        }
    }

    private static QName davName(String localName) {
        // Combines the URI and prefix of DAV; for example, davName("href") gives {DAV:}href with
        // the prefix D.
        return new QName(DAV.getURI(), localName, DAV.getPrefix());
    }

    /**
     * An element in the QName's namespace and prefix, or in no namespace when its URI is empty.
     */
    public static Element createElement(QName name) {
        // A QName built without a namespace has an empty URI, so it becomes an unqualified
        // element.
        if (name.getNamespaceURI() == null || name.getNamespaceURI().length() == 0) {
            return new Element(name.getLocalPart());
        }
        return new Element(name.getLocalPart(), Namespace.getNamespace(name.getPrefix(), name.getNamespaceURI()));
    }

    public static boolean isPropertyProtected(QName property) {
        // Both the namespace and the name must match; for example, {DAV:}getetag is protected, but
        // getetag in any other namespace is not.
        return DAV.getURI().equals(property.getNamespaceURI()) && PROTECTED_PROPERTIES.contains(property.getLocalPart());
    }

    /**
     * The last segment of the path; a trailing '/' stays on it, so "/a/b/" gives "b/".
     */
    public static String getFilename(String path) {
        // For example, "/a/b.txt" gives end 8, the last '/' before index 8 is at 2, and the result
        // is "b.txt"; for "/" the end is 0, no slash is found and the whole "/" is returned.
        final int end = path.endsWith("/") ? path.length() - 1 : path.length();
        return path.substring(path.lastIndexOf('/', end - 1) + 1);
    }

    /**
     * The parent folder of the path, with a trailing '/': "/a/b/c" and "/a/b/c/" give "/a/b/", "/a"
     * gives "/".
     */
    public static String getParentForPath(String path) {
        final int end = path.endsWith("/") ? path.length() - 1 : path.length();
        // A path with no '/' before its end, such as "/" or "x", finds none and gives "/"; "/a"
        // finds the slash at 0 and also gives "/".
        final int slash = path.lastIndexOf('/', end - 1);
        return slash < 0 ? "/" : path.substring(0, slash + 1);
    }

    /**
     * True for the Finder's WebDAV client.
     */
    public static boolean isMacClient(String userAgent) {
        // A null user agent gives false; either substring matches anywhere in the header.
        return userAgent != null && (userAgent.contains("WebDAVFS") || userAgent.contains("Darwin"));
    }

    /**
     * Copies to the end of in; closes neither stream.
     */
    public static void writeInputToOutput(InputStream in, OutputStream out) throws IOException {
        // Delegates to IOUtils with an 8192-byte buffer.
        IOUtils.writeInputToOutput(in, out, 8192);
    }
}
