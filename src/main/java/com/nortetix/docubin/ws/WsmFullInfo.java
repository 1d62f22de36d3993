/*
 * Named schema type Wsm_FullInfo: the five short-info fields plus Keywords, Template and a
 * repeated Wsm_TempValue, emitted in the propOrder sequence. The scalar fields are nillable, so
 * nulls become nil elements. The list has no setter and is filled through the live list its getter
 * returns.
 */
package com.nortetix.docubin.ws;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="Wsm_FullInfo", propOrder={"dateModified", "type", "fileSize", "name", "superContainerPath", "keywords", "template", "wsmTempValue"})
public class WsmFullInfo {

    @XmlElement(name="DateModified", required=true, nillable=true)
    @XmlSchemaType(name="dateTime")
    protected XMLGregorianCalendar dateModified;
    // Type and FileSize are decimals here, as in WsmShortInfo, unlike the String Type in
    // WsmChildContent.
    @XmlElement(name="Type", required=true, nillable=true)
    protected BigDecimal type;
    @XmlElement(name="FileSize", required=true, nillable=true)
    protected BigDecimal fileSize;
    @XmlElement(name="Name", required=true, nillable=true)
    protected String name;
    @XmlElement(name="SuperContainerPath", required=true, nillable=true)
    protected String superContainerPath;
    @XmlElement(name="Keywords", required=true, nillable=true)
    protected String keywords;
    @XmlElement(name="Template", required=true, nillable=true)
    protected String template;
    // Each entry becomes one Wsm_TempValue element in list order; a null or empty list writes
    // none, even though required is set.
    @XmlElement(name="Wsm_TempValue", required=true)
    protected List<WsmTempValue> wsmTempValue;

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

    public String getKeywords() {
        return this.keywords;
    }

    public void setKeywords(String value) {
        this.keywords = value;
    }

    public String getTemplate() {
        return this.template;
    }

    public void setTemplate(String value) {
        this.template = value;
    }

    // Creates the list on the first call and returns that same instance afterwards, so callers
    // change entries on it directly; for example, calling getWsmTempValue().add(v) twice yields
    // two Wsm_TempValue elements.
    public List<WsmTempValue> getWsmTempValue() {
        // Stays null until this first call, or until unmarshalling fills the field through field
        // access.
        if (this.wsmTempValue == null) {
            this.wsmTempValue = new ArrayList<>();
        }
        return this.wsmTempValue;
    }
}
