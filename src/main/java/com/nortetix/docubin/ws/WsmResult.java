/*
 * Named type Wsm_Result holding one decimal Result, which the shown response elements carry under
 * the child name Wsm_Result.
 */
package com.nortetix.docubin.ws;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="Wsm_Result", propOrder={"result"})
public class WsmResult {

    // Nillable, so a null result marshals as an explicit nil Result element instead of
    // disappearing, and an incoming nil unmarshals back to null.
    @XmlElement(name="Result", required=true, nillable=true)
    protected BigDecimal result;

    public BigDecimal getResult() {
        return this.result;
    }

    public void setResult(BigDecimal value) {
        this.result = value;
    }
}
