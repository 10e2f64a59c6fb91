/*
 * Adapts the jncryptor library's AES256JNCryptor to this project's JNCryptor interface.
 */
package com.akamai.amp.license.decryption;

public class AES256JNCryptor implements JNCryptor {

    private final org.cryptonode.jncryptor.JNCryptor cryptor = new org.cryptonode.jncryptor.AES256JNCryptor();

    @Override
    public byte[] decryptData(byte[] ciphertext, char[] password) throws CryptorException {
        try {
            return cryptor.decryptData(ciphertext, password);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            // The library's exception is rethrown as this project's type, keeping its message and
            // cause, so callers catch only one type.
            throw new CryptorException(e.getMessage(), e);
        }
    }
}
