/*
 * Decrypts ciphertext with a password and reports failure as CryptorException.
 */
package com.akamai.amp.license.decryption;

public interface JNCryptor {

    byte[] decryptData(byte[] ciphertext, char[] password) throws CryptorException;
}
