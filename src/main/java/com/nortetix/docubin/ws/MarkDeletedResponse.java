/*
 * Root element MarkDeletedResponse carries one WsmResult as the child Wsm_Result, bound on the
 * field and exposed through plain accessors.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"wsmResult"})
@XmlRootElement(name="MarkDeletedResponse")
public class MarkDeletedResponse {

    // With nillable unset, a null value is dropped from the output rather than written as an
    // explicit nil element.
    @XmlElement(name="Wsm_Result", required=true)
    protected WsmResult wsmResult;

    public WsmResult getWsmResult() {
        return this.wsmResult;
    }

    public void setWsmResult(WsmResult value) {
        this.wsmResult = value;
    }
}
