/*
 * Checked exception carrying a message and, optionally, an underlying cause.
 */
package com.nortetix.webdav;

public class BadRequestException extends Exception {

    public BadRequestException(String s, Throwable t) {
        super(s, t);
    }

    public BadRequestException(String message) {
        super(message);
    }
}
