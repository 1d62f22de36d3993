/*
 * Root element UnlockItemResponse wraps one WsmResult, written as the child Wsm_Result and reached
 * through plain accessors.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"wsmResult"})
@XmlRootElement(name="UnlockItemResponse")
public class UnlockItemResponse {

    // Not nillable, so when this is null the marshalled response contains no Wsm_Result element at
    // all.
    @XmlElement(name="Wsm_Result", required=true)
    protected WsmResult wsmResult;

    public WsmResult getWsmResult() {
        return this.wsmResult;
    }

    public void setWsmResult(WsmResult value) {
        this.wsmResult = value;
    }
}
