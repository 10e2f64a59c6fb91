package com.akamai.amp.license.manager;

import android.content.Context;

public abstract class LicenseDecryption {

    protected Context mContext;

    // 0 means expired; no licence checked yet is not expired
    protected int cause = -1;

    protected String usingLicense = "Using license:";

    protected long daysUntilExpiration;

    public abstract int getCause();
}
