/*
 * Maps the empty request element GetSystemInfo, which has no fields, so marshalling an instance
 * writes only the bare root element.
 */
package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="")
@XmlRootElement(name="GetSystemInfo")
public class GetSystemInfo {
}
