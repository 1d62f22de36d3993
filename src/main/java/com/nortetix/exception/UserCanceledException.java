package com.nortetix.exception;

/**
 * Thrown when the user cancels an action.
 */
public class UserCanceledException extends Exception {
    public UserCanceledException() {
        super();
    }
}
