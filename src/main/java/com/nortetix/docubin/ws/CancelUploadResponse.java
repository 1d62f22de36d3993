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
@XmlRootElement(name = "CancelUploadResponse")
public class CancelUploadResponse {

    // This is the reply wrapper for cancelUpload. The element name Wsm_Result must equal the
    // @WebResult name on DocuBin.cancelUpload, because the proxy returns this field's value. If
    // the reply lacks the element, the field is left null.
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
