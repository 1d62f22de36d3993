/*
 * Builds JAX-WS client proxies for the DocuBin port. The WSDL location is resolved once at class
 * load, the no-argument constructor pairs it with the service's qualified name, and each
 * getDocuBin call asks the runtime for a proxy bound to that port.
 */
package com.nortetix.docubin.ws;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "DocuBin", targetNamespace = "http://nortetix.com/DocuBin", wsdlLocation = "http://localhost/websvcmgr_docubin.php?wsdl")
public class DocuBin_Service
    extends Service
{

    private final static URL DOCUBIN_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(com.nortetix.docubin.ws.DocuBin_Service.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = com.nortetix.docubin.ws.DocuBin_Service.class.getResource(".");
            // The spec is absolute, so it replaces the base entirely. The base from
            // getResource(".") would only matter for a relative spec, and a null base is accepted
            // here.
            url = new URL(baseUrl, "http://localhost/websvcmgr_docubin.php?wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'http://localhost/websvcmgr_docubin.php?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // On a MalformedURLException, url stays null and that null becomes the stored location.
        DOCUBIN_WSDL_LOCATION = url;
    }

    /**
     * Lets callers supply their own WSDL location and service name instead of the built-in ones.
     */
    public DocuBin_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DocuBin_Service() {
        super(DOCUBIN_WSDL_LOCATION, new QName("http://nortetix.com/DocuBin", "DocuBin"));
    }

    /**
     * 
     * @return
     *     returns DocuBin
     */
    @WebEndpoint(name = "DocuBin")
    public DocuBin getDocuBin() {
        return super.getPort(new QName("http://nortetix.com/DocuBin", "DocuBin"), DocuBin.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DocuBin
     */
    @WebEndpoint(name = "DocuBin")
    public DocuBin getDocuBin(WebServiceFeature... features) {
        return super.getPort(new QName("http://nortetix.com/DocuBin", "DocuBin"), DocuBin.class, features);
    }

}
