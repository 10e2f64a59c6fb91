package com.akamai.amp.license.decryption.pool;

public class KeyPool {

    // The SDK's client key is not part of this project: no key is held here, the password is empty.
    public static byte[] work() {
        return new byte[0];
    }
}
