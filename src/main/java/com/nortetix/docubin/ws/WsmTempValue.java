package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Wsm_TempValue complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Wsm_TempValue", propOrder = { "wsmTempValueLabelName", "value" })
public class WsmTempValue {

	// The element name must match the schema exactly, including the double underscore before Name.
	// The field name differs from it.
	@XmlElement(name = "Wsm_TempValue_Label__Name", required = true, nillable = true)
	protected String wsmTempValueLabelName;
	// A null value is written as an xsi:nil element, not left out.
	@XmlElement(name = "Value", required = true, nillable = true)
	protected String value;

	/**
	 * Gets the value of the wsmTempValueLabelName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getWsmTempValueLabelName() {
		return wsmTempValueLabelName;
	}

	/**
	 * Sets the value of the wsmTempValueLabelName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setWsmTempValueLabelName(String value) {
		this.wsmTempValueLabelName = value;
	}

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
