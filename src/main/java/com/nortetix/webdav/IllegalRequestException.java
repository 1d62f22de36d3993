package com.nortetix.webdav;

/**
 * Thrown when a request cannot be carried out on the resources as they stand.
 */
public class IllegalRequestException extends Exception {
    public IllegalRequestException(String s) {
        super(s);
    }
}
