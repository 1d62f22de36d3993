/*
 * Checked exception declared by resource methods such as getChildren, getInputStream and
 * setProperty; its four constructors mirror those of Exception.
 */
package com.nortetix.webdav;

public class ActionUnauthorizedException extends Exception {
    public ActionUnauthorizedException() {
    }

    public ActionUnauthorizedException(String message) {
        super(message);
    }

    public ActionUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ActionUnauthorizedException(Throwable cause) {
        super(cause);
    }
}
