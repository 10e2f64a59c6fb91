/*
 * An unchecked exception that carries a message, so callers need not declare it.
 */
package com.akamai.amp.media.exceptions;

public class InvalidLicenseException extends RuntimeException {

    public InvalidLicenseException(String message) {
        super(message);
    }
}
