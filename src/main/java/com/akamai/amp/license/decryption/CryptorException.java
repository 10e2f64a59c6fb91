/*
 * Checked exception that JNCryptor implementations throw when decryption fails.
 */
package com.akamai.amp.license.decryption;

public class CryptorException extends Exception {

    public CryptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
