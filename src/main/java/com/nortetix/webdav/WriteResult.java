/*
 * Holds the outcome of a PUT: whether an existing resource was overwritten, and the new ETag; only
 * the constructor sets both.
 */
package com.nortetix.webdav;

public class WriteResult {
    private boolean didOverwrite;
    private String newETag;

    public WriteResult(boolean didOverwrite, String newETag) {
        this.didOverwrite = didOverwrite;
        this.newETag = newETag;
    }

    public boolean didOverwrite() {

        return didOverwrite;
    }

    public String getNewETag() {
        return newETag;
    }
}
