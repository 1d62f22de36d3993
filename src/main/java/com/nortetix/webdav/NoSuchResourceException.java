/*
 * Builds its message from the href, so "/a" gives "There is no resource at /a".
 */
package com.nortetix.webdav;

public class NoSuchResourceException extends Exception {
    public NoSuchResourceException(String requestHref) {
        super("There is no resource at " + requestHref);
    }
}
