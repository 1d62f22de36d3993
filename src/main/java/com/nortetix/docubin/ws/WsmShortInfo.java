/*
 * Named type Wsm_ShortInfo with five item attributes in a fixed order: modification time, type,
 * file size, name and container path. Fields are bound directly, and each accessor only stores or
 * returns the reference. Every element is required yet nillable, so a null field is sent as a nil
 * element and the receiver still sees all five.
 */
package com.nortetix.docubin.ws;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="Wsm_ShortInfo", propOrder={"dateModified", "type", "fileSize", "name", "superContainerPath"})
public class WsmShortInfo {

    // Schema type dateTime; XMLGregorianCalendar carries the date, the time and an optional offset
    // as one value.
    @XmlElement(name="DateModified", required=true, nillable=true)
    @XmlSchemaType(name="dateTime")
    protected XMLGregorianCalendar dateModified;
    // Decimal rather than a floating type, so large numbers stay exact; a file size above 2^53,
    // for example, would lose digits as a double but not here.
    @XmlElement(name="Type", required=true, nillable=true)
    protected BigDecimal type;
    @XmlElement(name="FileSize", required=true, nillable=true)
    protected BigDecimal fileSize;
    @XmlElement(name="Name", required=true, nillable=true)
    protected String name;
    @XmlElement(name="SuperContainerPath", required=true, nillable=true)
    protected String superContainerPath;

    public XMLGregorianCalendar getDateModified() {
        return this.dateModified;
    }

    public void setDateModified(XMLGregorianCalendar value) {
        this.dateModified = value;
    }

    public BigDecimal getType() {
        return this.type;
    }

    public void setType(BigDecimal value) {
        this.type = value;
    }

    public BigDecimal getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(BigDecimal value) {
        this.fileSize = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getSuperContainerPath() {
        return this.superContainerPath;
    }

    public void setSuperContainerPath(String value) {
        this.superContainerPath = value;
    }
}
