/**
 * Client classes for the DocuBin web service. Elements of the generated types are qualified with
 * the namespace that every RequestWrapper and WebParam in DocuBin names.
 */
@XmlSchema(namespace = "http://nortetix.com/DocuBin/DocuBin", elementFormDefault = XmlNsForm.QUALIFIED)
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
