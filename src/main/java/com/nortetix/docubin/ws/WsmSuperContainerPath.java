package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Wsm_SuperContainerPath complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Wsm_SuperContainerPath", propOrder = { "superContainerPath" })
public class WsmSuperContainerPath {

	// Required and nillable, so a null path is still written, as an element marked xsi:nil, rather
	// than left out.
	@XmlElement(name = "SuperContainerPath", required = true, nillable = true)
	protected String superContainerPath;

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

}
