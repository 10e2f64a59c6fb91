/*
 * Plain licence record with public fields; packageNames starts empty rather than null.
 */
package com.akamai.amp.license.manager;

import java.util.ArrayList;
import java.util.Date;

public class License {

    public String name;
    public String licenseType;
    public ArrayList<String> packageNames = new ArrayList<>();
    public Date expirationDate;
}
