package com.akamai.amp.ads;

public class AdsHelper {

    /**
     * Translates an ad progress code (0 first quartile ... 3 completed) to a percentage.
     */
    public static int translateProgressCode(int progressCode) {
        // Example: code 0 gives 25 and code 3 gives 100. Codes outside 0..3 fall outside 25..100.
        return (progressCode + 1) * 25;
    }
}
