/*
 * Root element WillUploadResponse returns a WsmSuperContainerPath, not a WsmResult like several
 * sibling responses, bound on the field as the child Wsm_SuperContainerPath.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"wsmSuperContainerPath"})
@XmlRootElement(name="WillUploadResponse")
public class WillUploadResponse {

    // Required but not nillable, so a null object is omitted from the output rather than marked
    // nil.
    @XmlElement(name="Wsm_SuperContainerPath", required=true)
    protected WsmSuperContainerPath wsmSuperContainerPath;

    public WsmSuperContainerPath getWsmSuperContainerPath() {
        return this.wsmSuperContainerPath;
    }

    public void setWsmSuperContainerPath(WsmSuperContainerPath value) {
        this.wsmSuperContainerPath = value;
    }
}
