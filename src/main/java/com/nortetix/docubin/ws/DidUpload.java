package com.nortetix.docubin.ws;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Path" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="FileSize" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="TextContents" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="PageCount" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="Height" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="Width" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="SuperContainerPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ModTimestamp" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "path",
    "fileSize",
    "textContents",
    "pageCount",
    "height",
    "width",
    "superContainerPath",
    "modTimestamp"
})
@XmlRootElement(name = "DidUpload")
public class DidUpload {

    // Every field name must appear exactly once in propOrder. That list, not the order of the
    // fields, fixes the wire sequence: Path, FileSize, TextContents, PageCount, Height, Width,
    // SuperContainerPath, ModTimestamp. The sequence matches the parameter order of
    // DocuBin.didUpload.
    @XmlElement(name = "Path", required = true)
    protected String path;
    // xs:decimal maps to BigDecimal, so the size is carried at any magnitude without overflow.
    // Nothing here checks sign, scale or range.
    @XmlElement(name = "FileSize", required = true)
    protected BigDecimal fileSize;
    // The whole text travels inside this one request body, and no length limit is applied in this
    // class.
    @XmlElement(name = "TextContents", required = true)
    protected String textContents;
    // Like the other numeric fields this is decimal, so a fractional count such as 3.5 would be
    // accepted as it stands.
    @XmlElement(name = "PageCount", required = true)
    protected BigDecimal pageCount;
    @XmlElement(name = "Height", required = true)
    protected BigDecimal height;
    @XmlElement(name = "Width", required = true)
    protected BigDecimal width;
    // This is a plain required string, separate from the WsmSuperContainerPath type that
    // willUpload returns.
    @XmlElement(name = "SuperContainerPath", required = true)
    protected String superContainerPath;
    // @XmlSchemaType fixes the lexical form to xs:dateTime. A calendar with no timezone set is
    // written without an offset.
    @XmlElement(name = "ModTimestamp", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar modTimestamp;

    /**
     * Gets the value of the path property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        // Like every setter in this class, this one keeps the given reference with no copy and no
        // null or format check.
        this.path = value;
    }

    /**
     * Gets the value of the fileSize property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFileSize() {
        return fileSize;
    }

    /**
     * Sets the value of the fileSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFileSize(BigDecimal value) {
        this.fileSize = value;
    }

    /**
     * Gets the value of the textContents property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTextContents() {
        return textContents;
    }

    /**
     * Sets the value of the textContents property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTextContents(String value) {
        this.textContents = value;
    }

    /**
     * Gets the value of the pageCount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPageCount() {
        return pageCount;
    }

    /**
     * Sets the value of the pageCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPageCount(BigDecimal value) {
        this.pageCount = value;
    }

    /**
     * Gets the value of the height property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getHeight() {
        return height;
    }

    /**
     * Sets the value of the height property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setHeight(BigDecimal value) {
        this.height = value;
    }

    /**
     * Gets the value of the width property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getWidth() {
        return width;
    }

    /**
     * Sets the value of the width property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setWidth(BigDecimal value) {
        this.width = value;
    }

    /**
     * Gets the value of the superContainerPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSuperContainerPath() {
        return superContainerPath;
    }

    /**
     * Sets the value of the superContainerPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSuperContainerPath(String value) {
        this.superContainerPath = value;
    }

    /**
     * Gets the value of the modTimestamp property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getModTimestamp() {
        // This returns the stored calendar itself, which is mutable, so changing it afterwards
        // changes what this request marshals.
        return modTimestamp;
    }

    /**
     * Sets the value of the modTimestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setModTimestamp(XMLGregorianCalendar value) {
        this.modTimestamp = value;
    }

}
