package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Wsm_SystemInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Wsm_SystemInfo", propOrder = { "superContainerBaseURL",
		"superContainerName", "superContainerPassword" })
public class WsmSystemInfo {

	// Element names are taken from the annotations, not the fields. propOrder uses the field
	// names, so renaming a field means updating propOrder too. Every field is required and
	// nillable, so null values are written as xsi:nil elements.
	@XmlElement(name = "SuperContainerBaseURL", required = true, nillable = true)
	protected String superContainerBaseURL;
	@XmlElement(name = "SuperContainerName", required = true, nillable = true)
	protected String superContainerName;
	// The password is marshalled as plain element text, the same way as the other two strings.
	@XmlElement(name = "SuperContainerPassword", required = true, nillable = true)
	protected String superContainerPassword;

	/**
	 * Gets the value of the superContainerBaseURL property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSuperContainerBaseURL() {
		return superContainerBaseURL;
	}

	/**
	 * Sets the value of the superContainerBaseURL property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSuperContainerBaseURL(String value) {
		this.superContainerBaseURL = value;
	}

	/**
	 * Gets the value of the superContainerName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSuperContainerName() {
		return superContainerName;
	}

	/**
	 * Sets the value of the superContainerName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSuperContainerName(String value) {
		this.superContainerName = value;
	}

	/**
	 * Gets the value of the superContainerPassword property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSuperContainerPassword() {
		return superContainerPassword;
	}

	/**
	 * Sets the value of the superContainerPassword property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSuperContainerPassword(String value) {
		this.superContainerPassword = value;
	}

}
