/*
 * Checks WebDAV's path helpers: a parent path always ends in "/" whether or not the input does,
 * and a filename keeps a collection's trailing slash.
 */
package com.nortetix.webdav;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The path rules that DocuBin's cache, MKCOL and listings rest on.
 */
public class WebDAVPathTest {

    @Test
    public void parentForPath() {
        assertEquals("/a/b/", WebDAV.getParentForPath("/a/b/c"));
        assertEquals("/a/b/", WebDAV.getParentForPath("/a/b/c/"));
        assertEquals("/", WebDAV.getParentForPath("/a"));
        assertEquals("/", WebDAV.getParentForPath("/a/"));
    }

    @Test
    public void filename() {
        assertEquals("c.txt", WebDAV.getFilename("/a/b/c.txt"));
        // A trailing slash is kept, which marks the name as a collection.
        assertEquals("b/", WebDAV.getFilename("/a/b/"));
        assertEquals("a", WebDAV.getFilename("/a"));
    }
}
