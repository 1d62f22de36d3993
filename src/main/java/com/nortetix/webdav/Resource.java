/*
 * Declares what PropFind and PropPatch need from a resource. PropFind calls readProperties after
 * recording its own values and tolerates a null getReports. PropPatch calls setProperty and
 * removeProperty with write false, then again with true if every patch passed.
 */
package com.nortetix.webdav;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public interface Resource {
    String getDisplayName();

    void readProperties(PropFind propFind, PropFind.FindResponse response, final HttpServletRequest req) throws IOException;

    String getHref();

    public Collection<? extends Report> getReports();

    void setProperty(boolean write, final QName property, final Element value, String language) throws ActionUnauthorizedException, IllegalRequestException, IOException, AlreadyLockedException;

    void removeProperty(boolean write, final QName property) throws ActionUnauthorizedException, IllegalRequestException, IOException;

    @Nullable
    Date getLastModified();
}
