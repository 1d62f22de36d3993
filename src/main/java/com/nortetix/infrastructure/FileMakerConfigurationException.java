package com.nortetix.infrastructure;

/**
 * Thrown when the FileMaker Server installation is missing or not set up as expected.
 */
public class FileMakerConfigurationException extends Exception {
    public FileMakerConfigurationException(String message) {
        super(message);
    }
}
