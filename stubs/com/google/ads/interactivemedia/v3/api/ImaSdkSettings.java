// Stand-in for the IMA SDK's ImaSdkSettings: the SDK settings an ads loader is created with (none are read here).
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
