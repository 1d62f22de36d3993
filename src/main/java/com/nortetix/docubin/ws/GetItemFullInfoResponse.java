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
 *         &lt;element name="Wsm_FullInfo" type="Wsm_FullInfo"/>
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
    "wsmFullInfo"
})
@XmlRootElement(name = "GetItemFullInfoResponse")
public class GetItemFullInfoResponse {

    // The proxy returns this field from getItemFullInfo, so Wsm_FullInfo must equal that method's
    // @WebResult name. If the element is absent from the reply, the caller receives null.
    @XmlElement(name = "Wsm_FullInfo", required = true)
    protected WsmFullInfo wsmFullInfo;

    /**
     * Gets the value of the wsmFullInfo property.
     * 
     * @return
     *     possible object is
     *     {@link WsmFullInfo }
     *     
     */
    public WsmFullInfo getWsmFullInfo() {
        return wsmFullInfo;
    }

    /**
     * Sets the value of the wsmFullInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link WsmFullInfo }
     *     
     */
    public void setWsmFullInfo(WsmFullInfo value) {
        this.wsmFullInfo = value;
    }

}
