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
 *         &lt;element name="Wsm_ShortInfo" type="Wsm_ShortInfo"/>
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
    "wsmShortInfo"
})
@XmlRootElement(name = "GetItemShortInfoResponse")
public class GetItemShortInfoResponse {

    // getItemShortInfo returns this field's value, so the element name Wsm_ShortInfo must stay
    // identical to its @WebResult name. A reply without the element yields null here rather than
    // an error.
    @XmlElement(name = "Wsm_ShortInfo", required = true)
    protected WsmShortInfo wsmShortInfo;

    /**
     * Gets the value of the wsmShortInfo property.
     * 
     * @return
     *     possible object is
     *     {@link WsmShortInfo }
     *     
     */
    public WsmShortInfo getWsmShortInfo() {
        return wsmShortInfo;
    }

    /**
     * Sets the value of the wsmShortInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link WsmShortInfo }
     *     
     */
    public void setWsmShortInfo(WsmShortInfo value) {
        this.wsmShortInfo = value;
    }

}
