/*
 * Checked exception with a message, declared by ResourceManagerMKCOL.createCollection.
 */
package com.nortetix.webdav;

public class UnsupportedMediaTypeException extends Exception {
    public UnsupportedMediaTypeException(String msg) {

        super(msg);
    }
}
