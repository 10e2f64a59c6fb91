// Stand-in for the IMA SDK's UiElement: the ad UI parts an app may keep (AdsRenderingSettings.setUiElements).
package com.google.ads.interactivemedia.v3.api;

public enum UiElement {
    AD_ATTRIBUTION,
    COUNTDOWN
}
