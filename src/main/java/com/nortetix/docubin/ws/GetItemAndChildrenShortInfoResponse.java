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
 *         &lt;element name="Wsm_ShortInfoChildren" type="Wsm_ShortInfoChildren"/>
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
    "wsmShortInfoChildren"
})
@XmlRootElement(name = "GetItemAndChildrenShortInfoResponse")
public class GetItemAndChildrenShortInfoResponse {

    // This holds the single Wsm_ShortInfoChildren element of the reply, and the proxy returns its
    // value from getItemAndChildrenShortInfo. The element name must match the @WebResult name
    // there, and the field name must match propOrder, or JAXB rejects the class when it builds its
    // context.
    @XmlElement(name = "Wsm_ShortInfoChildren", required = true)
    protected WsmShortInfoChildren wsmShortInfoChildren;

    /**
     * Gets the value of the wsmShortInfoChildren property.
     * 
     * @return
     *     possible object is
     *     {@link WsmShortInfoChildren }
     *     
     */
    public WsmShortInfoChildren getWsmShortInfoChildren() {
        return wsmShortInfoChildren;
    }

    /**
     * Sets the value of the wsmShortInfoChildren property.
     * 
     * @param value
     *     allowed object is
     *     {@link WsmShortInfoChildren }
     *     
     */
    public void setWsmShortInfoChildren(WsmShortInfoChildren value) {
        this.wsmShortInfoChildren = value;
    }

}
