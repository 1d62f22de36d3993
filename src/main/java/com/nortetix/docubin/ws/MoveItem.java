/*
 * Request element MoveItem with three children that are always written in the propOrder sequence
 * SourcePath, DestinationPath, Override, whatever order the setters were called in. Both paths are
 * plain strings, and Override travels as a decimal number.
 */
package com.nortetix.docubin.ws;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"sourcePath", "destinationPath", "override"})
@XmlRootElement(name="MoveItem")
public class MoveItem {

    // None of the three elements is nillable, so any field left null is omitted from the request
    // instead of being sent as nil.
    @XmlElement(name="SourcePath", required=true)
    protected String sourcePath;
    @XmlElement(name="DestinationPath", required=true)
    protected String destinationPath;
    // BigDecimal keeps the text form exact, so setting new BigDecimal("1") writes 1 and new
    // BigDecimal("1.0") writes 1.0.
    @XmlElement(name="Override", required=true)
    protected BigDecimal override;

    public String getSourcePath() {
        return this.sourcePath;
    }

    public void setSourcePath(String value) {
        this.sourcePath = value;
    }

    public String getDestinationPath() {
        return this.destinationPath;
    }

    public void setDestinationPath(String value) {
        this.destinationPath = value;
    }

    public BigDecimal getOverride() {
        return this.override;
    }

    public void setOverride(BigDecimal value) {
        this.override = value;
    }
}
