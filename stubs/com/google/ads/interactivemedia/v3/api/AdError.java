// Stand-in for the IMA SDK's AdError: why an ad request or an ad failed, in words.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    public AdError(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return "AdError: " + getMessage();
    }
}
