/*
 * Request element LockItem carries one Path string; with field access JAXB binds the field
 * directly, and the accessors only pass the value through.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"path"})
@XmlRootElement(name="LockItem")
public class LockItem {

    // Not nillable, so leaving this null drops the Path element from the marshalled output.
    @XmlElement(name="Path", required=true)
    protected String path;

    public String getPath() {
        return this.path;
    }

    public void setPath(String value) {
        this.path = value;
    }
}
