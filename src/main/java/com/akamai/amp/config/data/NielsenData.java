/*
 * Groups the app, content and ad metadata into one value; each part is fixed at construction and
 * returned as is by its getter.
 */
package com.akamai.amp.config.data;

public class NielsenData {

    private final NielsenAppData appData;
    private final NielsenContentData contentData;
    private final NielsenAdData adData;

    /**
     * Any part may be passed as null; the constructor stores each without checks.
     */
    public NielsenData(NielsenAppData appData, NielsenContentData contentData, NielsenAdData adData) {
        this.appData = appData;
        this.contentData = contentData;
        this.adData = adData;
    }

    public NielsenAppData getAppData() {
        return appData;
    }

    public NielsenContentData getContentData() {
        return contentData;
    }

    public NielsenAdData getAdData() {
        return adData;
    }
}
