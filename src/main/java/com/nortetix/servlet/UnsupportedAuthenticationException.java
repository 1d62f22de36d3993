/*
 * Checked exception for an Authorization header that credentialsForRequest cannot turn into a user
 * name and password.
 */
package com.nortetix.servlet;

// -----------------------------------------------------------------------------------------------
public class UnsupportedAuthenticationException extends Exception {
  // -------------------------------------------------------------------------------------------
  public UnsupportedAuthenticationException(String message) {
    super(message);
  }
}
