/*
 * Applies a PROPPATCH to one resource in two passes and reports each property's outcome. The
 * constructor turns the body's remove and set blocks into a list of Patch objects. patchResource
 * runs them all with the write flag false and, only if none failed, runs them again with it true.
 * writeResponse then groups the patches by the status each derives from its last error.
 * patchResource must run before writeResponse, which reads the href and success flag it sets.
 */
package com.nortetix.webdav;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import static com.nortetix.webdav.WebDAV.*;

/**
 * Parses a PROPPATCH request body and applies its set and remove actions to a resource.
 */
public class PropPatch {
    /**
     * Every remove patch precedes every set patch, whatever their order in the body, because the
     * constructor reads remove first.
     */
    private List<Patch> patches = new LinkedList<Patch>();
    private String href;
    /**
     * Stays true only while no patch in the passes run has recorded an error; getResponseCode
     * turns false into 424 for patches that did not fail themselves.
     */
    private boolean didPatchSucceed;

    public PropPatch(final InputStream httpRequestInputStream) throws IOException, JDOMException, BadRequestException {
        final SAXBuilder builder = new SAXBuilder();
        // The request body is untrusted; do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final Document document = builder.build(httpRequestInputStream);
        final Element root = document.getRootElement();

        // Only the first DAV remove child and the first DAV set child of the root are read; each
        // name matches a PatchAction constant exactly, so valueOf cannot fail here.
        for (final String actionName : new String[]{"remove", "set"}) {
            final Element actionElement = root.getChild(actionName, DAV);
            if (actionElement != null) {
                final PatchAction action = PatchAction.valueOf(actionName);

                final Element actionProps = actionElement.getChild("prop", DAV);
                if (actionProps == null) {
                    // A remove or set element without a prop child rejects the whole body before
                    // any patch runs.
                    throw new BadRequestException("The " + actionName + " element has no prop element");
                }

                // Read as an unprefixed lang attribute on prop and passed to every patch of that
                // block; null when absent.
                String language = actionProps.getAttributeValue("lang");

                if (language != null) {
                    System.out.println("Hey, this is in " + language);
                }

                // Each child of prop becomes one Patch that carries the whole element as its
                // value.
                for (final Element eachElement : (List<Element>) actionProps.getChildren()) {
                    patches.add(new Patch(eachElement, action, language));
                }
            }
        }
    }

    /**
     * AlreadyLockedException from the resource is not caught by Patch.execute, so it leaves this
     * method mid-pass.
     */
    public void patchResource(final Resource resource, final HttpServletRequest req) throws AlreadyLockedException {
        href = resource.getHref();

        didPatchSucceed = true;

        // Within a pass every patch runs even after one fails, and the write pass happens only if
        // the first had no error. An error in the write pass also clears the flag, and the
        // reported statuses then come from that pass.
        for (final boolean writeStatus : new boolean[]{false, true}) {
            for (final Patch patch : patches) {
                patch.execute(resource, writeStatus);
                if (patch.writeError != null) {
                    didPatchSucceed = false;
                }
            }

            //Stop at first failure
            if (!didPatchSucceed) {
                break;
            }
        }
    }

    /**
     * Writes a multistatus response listing each patched property under its status.
     *
     * @param response
     * @throws IOException
     */
    public void writeResponse(HttpServletResponse response) throws IOException {
        /*
         *   <propstat>
         * <prop>
         *     <displayname/>
         * </prop>
         * <status>HTTP/1.1 200 OK</status>
         *   </propstat>
         */
        final Element responseElement = createElement(RESPONSE);
        // href is null here unless patchResource ran first.
        responseElement.addContent(createElement(HREF).addContent(href));
        /*
         * Get the list of Patches for each status code
         */
        final Map<String, List<Patch>> patchesByResponse = new HashMap<String, List<Patch>>(4);
        // Example: three patches where the second throws IllegalRequestException in the first pass
        // give 424, 409 and 424. That makes two propstat blocks: 424 holding the first and third,
        // and 409 holding the second.
        for (final Patch patch : patches) {
            String responseCode = patch.getResponseCode(didPatchSucceed);
            List<Patch> patchesForStatus = patchesByResponse.get(responseCode);
            if (patchesForStatus == null) {
                patchesForStatus = new LinkedList<Patch>();
                patchesByResponse.put(responseCode, patchesForStatus);
            }
            patchesForStatus.add(patch);
        }
        // HashMap iteration leaves the order of the propstat blocks unspecified.
        for (final Map.Entry<String, List<Patch>> entry : patchesByResponse.entrySet()) {
            final Element propElement = PropFind.appendPropStatBlock(responseElement, entry.getKey());

            for (final Patch patch : entry.getValue()) {
                final QName qName = patch.property;
                // Properties are echoed as empty elements; their values are not sent back.
                propElement.addContent(createElement(qName));
            }
        }
        final Element rootElement = new Element("multistatus", "DAV:");
        rootElement.addContent(responseElement);

        final Document doc = new Document(rootElement);

        final XMLOutputter out = new XMLOutputter(Format.getRawFormat());
        final StringWriter stringWriter = new StringWriter();
        out.output(doc, stringWriter);
        final String outputString = stringWriter.toString();
        final PrintWriter writer = response.getWriter();
        writer.write(outputString);
        response.setContentLength(outputString.length());
    }

    /**
     * One property change: the name with namespace and prefix, the element carrying the new value,
     * the action, the block's language, and the error from its latest execute.
     */
    private static class Patch {
        private final QName property;
        private final Element value;
        private final PatchAction action;
        private final String language;
        private Exception writeError = null;

        public Patch(final Element element, final PatchAction action, final String language) {
            this.action = action;
            property = new QName(element.getNamespaceURI(), element.getName(), element.getNamespacePrefix());
            value = element;
            this.language = language;
        }

        void execute(final Resource target, final boolean write) throws AlreadyLockedException {
            // Cleared first, so the error reflects only the latest pass.
            writeError = null;
            try {
                // Protected properties fail before the resource is asked, and so report 403.
                if (isPropertyProtected(property)) {
                    throw new ActionUnauthorizedException("cannot-modify-protected-property");
                }

                if (action == PatchAction.set) {
                    // The write flag is passed through unchanged; what false and true do is up to
                    // the resource.
                    target.setProperty(write, property, value, language);
                } else {
                    target.removeProperty(write, property);
                }
            } catch (ActionUnauthorizedException e) {
                writeError = e;
            } catch (IllegalRequestException e) {
                writeError = e;
            } catch (IOException e) {
                writeError = e;
            }
        }

        /**
         * Maps the error type to a status: IOException gives 507, IllegalRequestException 409 and
         * ActionUnauthorizedException 403. A patch without error gets 200 when every patch
         * succeeded, otherwise 424 because another patch failed.
         */
        String getResponseCode(final boolean didPatchSucceed) {
            final int statusCode;
            if (writeError != null) {
                if (writeError instanceof IOException) {
                    statusCode = 507;
                } else if (writeError instanceof IllegalRequestException) {
                    statusCode = 409;
                } else if (writeError instanceof ActionUnauthorizedException) {
                    statusCode = 403;
                } else {
                    statusCode = 500;
                }
            } else {
                if (didPatchSucceed) {
                    statusCode = 200;
                } else {
                    statusCode = 424;
                }
            }
            // Only the numeric code follows the protocol name, with no reason phrase.
            return "HTTP/1.1 " + statusCode;
        }
    }

    /**
     * Constant names match the XML element names so the constructor can use valueOf.
     */
    private enum PatchAction {remove, set}
}
