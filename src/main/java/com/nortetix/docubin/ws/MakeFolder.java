/*
 * Request element MakeFolder carries a single Path string, bound through the field, so the
 * accessors play no part in marshalling.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"path"})
@XmlRootElement(name="MakeFolder")
public class MakeFolder {

    // Because the element is not nillable, a null path is left out of the XML instead of being
    // written as nil.
    @XmlElement(name="Path", required=true)
    protected String path;

    public String getPath() {
        return this.path;
    }

    public void setPath(String value) {
        this.path = value;
    }
}
