/*
 * Binds the root element GetSystemInfoResponse, whose single child Wsm_SystemInfo is read and
 * written straight through the field and handed out as a WsmSystemInfo.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"wsmSystemInfo"})
@XmlRootElement(name="GetSystemInfoResponse")
public class GetSystemInfoResponse {

    // Required but not nillable, so a null value leaves the child out of the output instead of
    // writing it as nil.
    @XmlElement(name="Wsm_SystemInfo", required=true)
    protected WsmSystemInfo wsmSystemInfo;

    public WsmSystemInfo getWsmSystemInfo() {
        return this.wsmSystemInfo;
    }

    public void setWsmSystemInfo(WsmSystemInfo value) {
        this.wsmSystemInfo = value;
    }
}
