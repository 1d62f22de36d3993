/*
 * Named schema type Wsm_child_Content describing one child entry: modification time, type, file
 * size, name and container path, written in that propOrder sequence. As a named type with no root
 * annotation, it only appears nested inside another element. Every field is required and nillable,
 * so a null field is still written, marked nil, rather than dropped; the fields are bound directly
 * and the accessors only store or return references.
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
@XmlType(name="Wsm_child_Content", propOrder={"dateModified", "type", "wsmChildContentDocumentVersionFileSize", "name", "wsmChildContentDocumentVersionSuperContainerPath"})
public class WsmChildContent {

    // Mapped to xs:dateTime; the calendar keeps the date, the time and any timezone offset
    // together as received.
    @XmlElement(name="DateModified", required=true, nillable=true)
    @XmlSchemaType(name="dateTime")
    protected XMLGregorianCalendar dateModified;
    // Held as a String here, whereas WsmShortInfo and WsmFullInfo bind their Type element as
    // BigDecimal, so values do not move between these classes without conversion.
    @XmlElement(name="Type", required=true, nillable=true)
    protected String type;
    // The long element name, double underscore included, must match the XML exactly; renaming the
    // Java field is harmless, but changing this name stops the value from binding.
    @XmlElement(name="Wsm_child_Content_Document_Version__FileSize", required=true, nillable=true)
    protected BigDecimal wsmChildContentDocumentVersionFileSize;
    @XmlElement(name="Name", required=true, nillable=true)
    protected String name;
    // Same long-name rule as the file size: only the annotation name ties this field to its
    // element.
    @XmlElement(name="Wsm_child_Content_Document_Version__SuperContainerPath", required=true, nillable=true)
    protected String wsmChildContentDocumentVersionSuperContainerPath;

    public XMLGregorianCalendar getDateModified() {
        return this.dateModified;
    }

    public void setDateModified(XMLGregorianCalendar value) {
        this.dateModified = value;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public BigDecimal getWsmChildContentDocumentVersionFileSize() {
        return this.wsmChildContentDocumentVersionFileSize;
    }

    public void setWsmChildContentDocumentVersionFileSize(BigDecimal value) {
        this.wsmChildContentDocumentVersionFileSize = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getWsmChildContentDocumentVersionSuperContainerPath() {
        return this.wsmChildContentDocumentVersionSuperContainerPath;
    }

    public void setWsmChildContentDocumentVersionSuperContainerPath(String value) {
        this.wsmChildContentDocumentVersionSuperContainerPath = value;
    }
}
