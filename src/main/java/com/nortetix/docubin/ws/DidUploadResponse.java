package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Wsm_Result" type="Wsm_Result"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "wsmResult"
})
@XmlRootElement(name = "DidUploadResponse")
public class DidUploadResponse {

    // This is the reply wrapper for didUpload. The proxy unwraps this field and returns it, so the
    // element name Wsm_Result here and the @WebResult name on DocuBin.didUpload must stay
    // identical. An absent element leaves the field null.
    @XmlElement(name = "Wsm_Result", required = true)
    protected WsmResult wsmResult;

    /**
     * Gets the value of the wsmResult property.
     * 
     * @return
     *     possible object is
     *     {@link WsmResult }
     *     
     */
    public WsmResult getWsmResult() {
        return wsmResult;
    }

    /**
     * Sets the value of the wsmResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link WsmResult }
     *     
     */
    public void setWsmResult(WsmResult value) {
        this.wsmResult = value;
    }

}
