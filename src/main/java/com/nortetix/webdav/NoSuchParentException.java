/*
 * Subclass of IllegalRequestException that passes its message straight through.
 */
package com.nortetix.webdav;

public class NoSuchParentException extends IllegalRequestException {
    public NoSuchParentException(String s) {
        super(s);
    }
}
