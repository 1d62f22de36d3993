/*
 * Gives resources a base that stores href and display name and refuses property changes.
 * readProperties adds only last-modified, and only when getLastModified, left to subclasses,
 * returns a date. getReports returns null, which PropFind treats as no reports. setProperty and
 * removeProperty always throw ActionUnauthorizedException, which PropPatch reports as 403.
 */
package com.nortetix.webdav;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

import org.jdom.Element;

public abstract class ResourceAdaptor implements Resource, Cloneable {
    private String displayName;
    private String href;

    public ResourceAdaptor(final String href, final String displayName) {
        this.href = href;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    /**
     * Overrides that skip calling this drop last-modified unless they set it themselves.
     */
    public void readProperties(final PropFind propFind, final PropFind.FindResponse response, final HttpServletRequest req) throws IOException {
        if (getLastModified() != null) {
            response.setLastModified(getLastModified());
        }
    }

    public String getHref() {
        return href;
    }

    public Collection<? extends Report> getReports() {
        return null;
    }

    public void setProperty(final boolean write, final QName property, final Element value, String language) throws ActionUnauthorizedException, IllegalRequestException, IOException, AlreadyLockedException {
        throw new ActionUnauthorizedException("The default ResourceAdaptor does not support writing properties");
    }

    public void removeProperty(final boolean write, final QName property) throws ActionUnauthorizedException, IllegalRequestException, IOException {
        throw new ActionUnauthorizedException("The default ResourceAdaptor does not support removing properties");
    }
}
