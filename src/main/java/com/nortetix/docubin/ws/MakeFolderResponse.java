/*
 * Root element MakeFolderResponse holds one WsmResult, written as the child Wsm_Result, and the
 * plain accessors read or replace it.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"wsmResult"})
@XmlRootElement(name="MakeFolderResponse")
public class MakeFolderResponse {

    // Required yet not nillable: a null here produces no Wsm_Result element at all instead of a
    // nil one.
    @XmlElement(name="Wsm_Result", required=true)
    protected WsmResult wsmResult;

    public WsmResult getWsmResult() {
        return this.wsmResult;
    }

    public void setWsmResult(WsmResult value) {
        this.wsmResult = value;
    }
}
