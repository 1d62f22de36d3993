/*
 * Builds a WebDAV PROPFIND multistatus reply. The constructors fix the set of requested property
 * names, either read from a prop element or set to the all-properties marker. appendResource then
 * walks a resource tree, collecting each resource's values into a FindResponse. writeResponse puts
 * each resource's requested values in a 200 block and lists requested names that resource did not
 * supply in a 404 block. Call order is constructor, appendResource, then writeResponse, since
 * writeResponse only sees responses already appended.
 */
package com.nortetix.webdav;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import static com.nortetix.webdav.WebDAV.*;

public final class PropFind {
    /**
     * Requested property names; holding ALL_PROP makes every property count as requested. Empty
     * when the body has no DAV prop element, so isQuerying is then false for every tag.
     */
    private final Collection<QName> props;
    /**
     * One entry per visited resource in visit order, so writeResponse emits parents before their
     * children.
     */
    private final List<FindResponse> responses = new ArrayList<FindResponse>();

    public PropFind(final InputStream inputStream) throws IOException, JDOMException {
        final SAXBuilder builder = new SAXBuilder();
        // The request body is untrusted; do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final Document document = builder.build(inputStream);
        final Element root = document.getRootElement();
        props = new HashSet<QName>();
        // getChild returns null when the root has no DAV prop child, which leaves props empty.
        readRequestedProperties(root.getChild("prop", DAV));
    }

    /**
     * Takes an already parsed prop element; a null element leaves props empty.
     */
    public PropFind(final Element propsElement) {
        props = new HashSet<QName>();
        readRequestedProperties(propsElement);
    }

    /**
     * Requests every property, as for an allprop query.
     */
    public PropFind() {
        props = new HashSet<QName>();
        props.add(ALL_PROP);
    }

    /**
     * Each child element's namespace and local name form one requested QName, and the set drops
     * duplicates.
     */
    private void readRequestedProperties(final Element inputProp) {
        if (inputProp != null) {
            for (final Element eachElement : (List<Element>) inputProp.getChildren()) {
                props.add(new QName(eachElement.getNamespaceURI(), eachElement.getName()));
            }
        }
    }

    /**
     * True for a named tag, or for any tag once ALL_PROP is present; resources can use it to skip
     * computing unrequested values.
     */
    public boolean isQuerying(QName tag) {
        return props.contains(tag) || isQueryAll();
    }

    private boolean isQueryAll() {
        return props.contains(ALL_PROP);
    }

    private void add(FindResponse response) {
        responses.add(response);
    }

    /**
     * Appends a propstat holding an empty prop and the given status line to responseElement, and
     * returns that prop for the caller to fill; PropPatch reuses it.
     */
    public static Element appendPropStatBlock(final Element responseElement, final String status) {
        final Element propstat = createElement(PROPSTAT);
        final Element propElement = createElement(PROP);
        propstat.addContent(propElement);
        propstat.addContent(createElement(STATUS).addContent(status));
        responseElement.addContent(propstat);
        return propElement;
    }

    public void appendResource(final Resource resource, final HttpServletRequest request, final int depth) throws ActionUnauthorizedException, IOException {
        // Values are collected whether or not they were requested; writeResponse filters them
        // against props later.
        final FindResponse propFindResponse = new FindResponse(resource.getHref());

        if (resource instanceof CollectionResource) {
            // resourcetype is always recorded: a collection gets a collection child, while any
            // other resource gets a null value that writeResponse skips, giving an empty element.
            propFindResponse.add(RESOURCE_TYPE, createElement(COLLECTION));
        } else if (resource instanceof PlainResource) {
            propFindResponse.add(RESOURCE_TYPE, null);
            final long resourceSize = ((PlainResource) resource).getSize();
            // getcontentlength is recorded only for plain resources, as the decimal size.
            propFindResponse.add(CONTENT_LENGTH, new Text(String.valueOf(resourceSize)));
        } else {
            propFindResponse.add(RESOURCE_TYPE, null);
        }

        if (isQuerying(DISPLAY_NAME)) {
            // A null display name is stored as null content, so a requested displayname comes out
            // as an empty element rather than in the 404 block.
            final Content displayNameElement = resource.getDisplayName() == null ? null : new Text(resource.getDisplayName());
            propFindResponse.add(DISPLAY_NAME, displayNameElement);
        }

        if (isQuerying(SUPPORTED_REPORT_SET)) {
            Collection<? extends Report> reports = resource.getReports();
            // Each report adds another value under the same key, so all supported-report children
            // land in one supported-report-set element; a null or empty list adds nothing, leaving
            // a requested set in the 404 block.
            if (reports != null && reports.size() > 0) {
                for (Report report : reports) {
                    Element eachReport = WebDAV.createElement(SUPPORTED_REPORT);
                    eachReport.addContent(WebDAV.createElement(report.getReportType()));
                    propFindResponse.add(SUPPORTED_REPORT_SET, eachReport);
                }
            }
        }

        // Runs after the built-in values, so the resource can add further values, including to
        // keys already filled here.
        resource.readProperties(this, propFindResponse, request);

        // Added before recursing, so each collection precedes its descendants.
        add(propFindResponse);

        // Each level lowers depth by one. Depth 1 on a collection with two children appends three
        // responses, because the children get depth 0 and do not descend. Depth 0 or below appends
        // just this resource.
        if (depth > 0 && (resource instanceof CollectionResource)) {
            for (final Resource eachChild : ((CollectionResource) resource).getChildren(request)) {
                appendResource(eachChild, request, depth - 1);
            }
        }
    }

    public void writeResponse(HttpServletResponse response) throws IOException {
        final Element rootElement = createElement(MULTISTATUS);
        for (final FindResponse eachResponse : responses) {
            final Element responseElement = createElement(RESPONSE);
            responseElement.addContent(createElement(HREF).addContent(eachResponse.href));

            Element propFound = null;

            /*
             * Output found properties
             */
            final HashSet<QName> remainingProps = new HashSet<QName>(props);
            for (final Map.Entry<QName, List<Content>> entry : eachResponse.values.entrySet()) {
                final QName qName = entry.getKey();

                // A value is emitted if its name was requested, which also strikes it from the
                // missing list, or if all properties were requested; unrequested values are
                // dropped.
                if (remainingProps.remove(qName) || isQueryAll()) {
                    // The 200 block is created lazily, so a resource with no matching values gets
                    // none.
                    if (propFound == null) {
                        propFound = appendPropStatBlock(responseElement, "HTTP/1.1 200 OK");
                    }
                    final Element propertyElement = createElement(qName);
                    for (final Content content : entry.getValue()) {
                        // A null value marks a property with no content and yields an empty
                        // element.
                        if (content != null) {
                            propertyElement.addContent(content);
                        }
                    }
                    propFound.addContent(propertyElement);
                }
            }

            /*
             * Output not found properties
             */
            if (remainingProps.size() > 0 && !isQueryAll()) {
                // Reached only when some requested names were not supplied and the request is not
                // allprop; HashSet order leaves these elements in unspecified order.
                final Element propNotFound = appendPropStatBlock(responseElement, "HTTP/1.1 404 Not Found");
                for (final QName missingProp : remainingProps) {
                    propNotFound.addContent(createElement(missingProp));
                }
            }
            rootElement.addContent(responseElement);
        }
        final Document doc = new Document(rootElement);
        // Raw format writes the XML without added indentation or line breaks.
        final XMLOutputter out = new XMLOutputter(Format.getRawFormat());
        final StringWriter stringWriter = new StringWriter();
        out.output(doc, stringWriter);
        final String outputString = stringWriter.toString();
        final PrintWriter printWriter = response.getWriter();
        printWriter.write(outputString);
    }

    /**
     * Property values for one href. Keys keep insertion order, so properties print in the order
     * added, and a key can hold several values that print inside one element.
     */
    public static class FindResponse {
        private final String href;
        private Map<QName, List<Content>> values = new LinkedHashMap<QName, List<Content>>();

        FindResponse(String href) {
            this.href = href;
        }

        /**
         * Appends value to the list for qName, creating the list on first use; a null value still
         * creates the key.
         */
        public void add(QName qName, Content value) {
            List<Content> contentList = values.get(qName);
            if (contentList == null) {
                contentList = new LinkedList<Content>();
                values.put(qName, contentList);
            }
            contentList.add(value);
        }

        /**
         * Removes any earlier value first so only the last date set is kept, formatted by
         * HttpDateFormat.
         */
        public void setLastModified(Date lastModified) {
            values.remove(LAST_MODIFIED);
            add(LAST_MODIFIED, new Text(HttpDateFormat.getInstance().format(lastModified)));
        }
    }
}
