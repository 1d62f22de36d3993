/*
 * Reports that a resource already exists; as an IllegalRequestException, PropPatch maps it to 409.
 */
package com.nortetix.webdav;

public class ResourceExistsException extends IllegalRequestException {
    public ResourceExistsException(String msg) {
        super(msg);
    }
}
