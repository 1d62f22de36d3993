/*
 * LockManager throws this for unknown, mismatched or missing lock tokens.
 */
package com.nortetix.webdav;

public class PreconditionFailedException extends Exception {
    public PreconditionFailedException(String s) {
        super(s);
    }
}
