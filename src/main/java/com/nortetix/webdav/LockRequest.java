/*
 * Parses the XML body of a lock request and writes the XML reply that describes a granted lock.
 * The constructor reads the requested lockscope and the optional owner from the body. getLockScope
 * and getLockType turn these into LockManager enum values, which a caller can pass to
 * LockManager.lock. writeResponse then renders the resulting LockManager.Lock as a prop,
 * lockdiscovery and activelock tree holding its type, scope, depth, owner, timeout, token and root
 * href.
 */
package com.nortetix.webdav;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class LockRequest {

    private final Element requestedLockScopeElement;
    private final Element requestedOwnerElement;

    public LockRequest(InputStream in) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        //do not resolve external entities or DTDs from the request body
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Malformed XML surfaces as a JDOMException from build, and the constructor does not catch
        // it.
        Document document = builder.build(in);
        Element root = document.getRootElement();

        // Takes the first child of the DAV lockscope element, such as shared or exclusive. A body
        // without lockscope throws NullPointerException, and an empty lockscope throws
        // IndexOutOfBoundsException.
        requestedLockScopeElement = (Element) root.getChild("lockscope", WebDAV.DAV).getChildren().get(0);

        // The owner element is optional; without one, no owner is recorded.
        Element owner = root.getChild("owner", WebDAV.DAV);

        if (owner == null) {
            requestedOwnerElement = null;
        } else if (owner.getChildren().size() > 0) {
            requestedOwnerElement = (Element) owner.getChildren().get(0);  //only the first child element is used
        } else {
            requestedOwnerElement = owner;  //no child element, so use the owner element itself
        }

    }

    /**
     * Leaves both elements null; getLockScope then throws NullPointerException.
     */
    public LockRequest() {
        requestedLockScopeElement = null;
        requestedOwnerElement = null;
    }

    @SuppressWarnings({"unchecked"})
    public LockManager.LockScope getLockScope() {
        // Only the local name is compared, so a child named shared in any namespace gives shared,
        // and every other name, including exclusive, gives exclusive.
        return WebDAV.LOCKSCOPE_SHARED.getLocalPart().equals(requestedLockScopeElement.getName()) ? LockManager.LockScope.shared : LockManager.LockScope.exclusive;
    }

    public LockManager.LockType getLockType() {
        return LockManager.LockType.write; //write is the only supported lock type
    }

    public Element getRequestedOwnerElement() {
        return requestedOwnerElement;
    }

    public String getRequestedOwnerString() {
        // getText returns only the element's own text, so when owner wraps a child element, the
        // result is that child's text rather than the owner's.
        return requestedOwnerElement == null ? null : requestedOwnerElement.getText();
    }

    public void writeResponse(HttpServletResponse response, LockManager.Lock lock, String lockHref) throws IOException {

        // Nests prop, lockdiscovery and activelock, then appends the activelock children in the
        // order locktype, lockscope, depth, owner, timeout, locktoken, lockroot.
        Element responseElement = WebDAV.createElement(WebDAV.PROP);

        Element lockDiscovery = WebDAV.createElement(WebDAV.LOCKDISCOVERY);
        responseElement.addContent(lockDiscovery);

        Element activeLock = WebDAV.createElement(WebDAV.ACTIVELOCK);
        lockDiscovery.addContent(activeLock);

        Element lockType = WebDAV.createElement(WebDAV.LOCKTYPE);
        activeLock.addContent(lockType);

        Element lockTypeElement = WebDAV.createElement(WebDAV.LOCKTYPE_WRITE);
        lockType.addContent(lockTypeElement);

        Element lockScope = WebDAV.createElement(WebDAV.LOCKSCOPE);
        activeLock.addContent(lockScope);

        Element lockScopeElement = WebDAV.createElement(lock.getScope() == LockManager.LockScope.shared ? WebDAV.LOCKSCOPE_SHARED : WebDAV.LOCKSCOPE_EXCLUSIVE);
        lockScope.addContent(lockScopeElement);

        Element depth = WebDAV.createElement(WebDAV.DEPTH);
        activeLock.addContent(depth);
        depth.addContent(lock.getDepth());


        Element owner = WebDAV.createElement(WebDAV.OWNER);
        activeLock.addContent(owner);
        // An empty owner element is still written when the lock recorded no owner.
        if (lock.getOwner() != null) {
            owner.addContent(lock.getOwner());
        }

        Element timeout = WebDAV.createElement(WebDAV.TIMEOUT);
        activeLock.addContent(timeout);
        // Duration is in milliseconds and integer division truncates, so 60000 gives Second-60 and
        // 3500 gives Second-3.
        int timeoutSeconds = (int) (lock.getDuration() / 1000);
        timeout.addContent("Second-" + timeoutSeconds);

        Element lockToken = WebDAV.createElement(WebDAV.LOCKTOKEN);
        activeLock.addContent(lockToken);
        Element lockTokenHref = WebDAV.createElement(WebDAV.HREF);
        lockToken.addContent(lockTokenHref);
        lockTokenHref.addContent(lock.getToken());

        Element lockRoot = WebDAV.createElement(WebDAV.LOCKROOT);
        activeLock.addContent(lockRoot);
        Element lockRootHref = WebDAV.createElement(WebDAV.HREF);
        lockRoot.addContent(lockRootHref);
        lockRootHref.addContent(lockHref);

        Document doc = new Document(responseElement);

        // Raw format writes the document without added indentation or line breaks.
        XMLOutputter out = new XMLOutputter(Format.getRawFormat());
        StringWriter stringWriter = new StringWriter();

        out.output(doc, stringWriter);

        // The body is serialized into memory first, so the whole string is written in one call and
        // its length is at hand.
        String outputString = stringWriter.toString();

        response.getWriter().write(outputString);
        response.setContentLength(outputString.length());

    }


}
