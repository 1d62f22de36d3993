/*
 * Request element MarkDeleted sends one Path string; JAXB reads and fills the field directly, and
 * the getter and setter only pass the value on.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"path"})
@XmlRootElement(name="MarkDeleted")
public class MarkDeleted {

    // Not nillable, so a null path is simply absent from the marshalled request.
    @XmlElement(name="Path", required=true)
    protected String path;

    public String getPath() {
        return this.path;
    }

    public void setPath(String value) {
        this.path = value;
    }
}
