/*
 * LockManager throws this when an unexpired lock on the path conflicts.
 */
package com.nortetix.webdav;

public class AlreadyLockedException extends Exception {
}
