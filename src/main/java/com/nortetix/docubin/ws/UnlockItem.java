/*
 * Request element UnlockItem carries one Path string; the field is bound directly, and the
 * accessors only move the reference in and out.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"path"})
@XmlRootElement(name="UnlockItem")
public class UnlockItem {

    // Since the element is not nillable, a null path is left out of the request altogether.
    @XmlElement(name="Path", required=true)
    protected String path;

    public String getPath() {
        return this.path;
    }

    public void setPath(String value) {
        this.path = value;
    }
}
