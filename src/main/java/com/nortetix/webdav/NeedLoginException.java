/*
 * Checked exception holding a realm name, read through getRealm, with an optional message;
 * PlainResource.getInputStream declares it.
 */
package com.nortetix.webdav;

public class NeedLoginException extends Exception {

    private final String realm;

    public NeedLoginException(String realm) {
        this.realm = realm;
    }

    public String getRealm() {
        return realm;
    }

    public NeedLoginException(String message, String realm) {
        super(message);
        this.realm = realm;
    }
}
