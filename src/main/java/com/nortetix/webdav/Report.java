/*
 * Describes a report type: PropFind lists getReportType under supported-report-set, and doReport
 * handles a request given an XML element and the resource manager.
 */
package com.nortetix.webdav;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.jdom.Element;

public interface Report {
    QName getReportType();

    void doReport(final HttpServletRequest req, final HttpServletResponse resp, final Element xml, ResourceManager manager) throws ActionUnauthorizedException, IOException, NeedLoginException, IllegalRequestException, BadRequestException;
}
