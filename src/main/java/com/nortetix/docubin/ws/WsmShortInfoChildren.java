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

/**
 * <p>
 * Java class for Wsm_ShortInfoChildren complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Wsm_ShortInfoChildren", propOrder = { "dateModified",
		"type", "fileSize", "name", "superContainerPath", "wsmChildContent" })
public class WsmShortInfoChildren {

	// propOrder lists these field names, not the XML element names, so renaming a field means
	// updating propOrder as well. Being required and nillable, a null value is still written, as
	// an element marked xsi:nil.
	@XmlElement(name = "DateModified", required = true, nillable = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dateModified;
	// Type and FileSize use BigDecimal so any XML decimal value maps without rounding or overflow.
	@XmlElement(name = "Type", required = true, nillable = true)
	protected BigDecimal type;
	@XmlElement(name = "FileSize", required = true, nillable = true)
	protected BigDecimal fileSize;
	@XmlElement(name = "Name", required = true, nillable = true)
	protected String name;
	@XmlElement(name = "SuperContainerPath", required = true, nillable = true)
	protected String superContainerPath;
	// Each list item is written as its own Wsm_child_Content element, so an empty list writes
	// none. This one is not nillable.
	@XmlElement(name = "Wsm_child_Content", required = true)
	protected List<WsmChildContent> wsmChildContent;

	/**
	 * Gets the value of the dateModified property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateModified() {
		return dateModified;
	}

	/**
	 * Sets the value of the dateModified property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateModified(XMLGregorianCalendar value) {
		this.dateModified = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setType(BigDecimal value) {
		this.type = value;
	}

	/**
	 * Gets the value of the fileSize property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getFileSize() {
		return fileSize;
	}

	/**
	 * Sets the value of the fileSize property.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setFileSize(BigDecimal value) {
		this.fileSize = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the superContainerPath property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSuperContainerPath() {
		return superContainerPath;
	}

	/**
	 * Sets the value of the superContainerPath property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSuperContainerPath(String value) {
		this.superContainerPath = value;
	}

	/**
	 * Gets the value of the wsmChildContent property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the wsmChildContent property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getWsmChildContent().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link WsmChildContent }
	 * 
	 * 
	 */
	public List<WsmChildContent> getWsmChildContent() {
		// The list is created on first access, so callers never get null and can add items
		// directly. There is no setter, so this reference is the only way to fill the list.
		if (wsmChildContent == null) {
			wsmChildContent = new ArrayList<WsmChildContent>();
		}
		return this.wsmChildContent;
	}

}
