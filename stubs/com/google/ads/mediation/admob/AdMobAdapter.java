// Stand-in for the Google Mobile Ads AdMob adapter (not served here): the key of its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
