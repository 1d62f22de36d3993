package com.nortetix.docubin.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The SOAP header sent with every DocuBin operation, naming the database user. ObjectFactory
 * declares it as the global element {http://nortetix.com/DocuBin}AuthenticatedUser.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="AuthenticatedUser", propOrder={"username", "password"})
public class AuthenticatedUser {

    @XmlElement(name="username", required=true)
    protected String username;

    @XmlElement(name="password", required=true)
    protected String password;

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String value) {
        this.password = value;
    }
}
