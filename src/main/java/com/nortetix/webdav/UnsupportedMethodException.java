/*
 * Checked exception, with or without a message, declared by ResourceManagerCOPYorMOVE.copyTo.
 */
package com.nortetix.webdav;

public class UnsupportedMethodException extends Exception {

    public UnsupportedMethodException() {
        super();
    }

    public UnsupportedMethodException(String msg) {
        super(msg);
    }
}
