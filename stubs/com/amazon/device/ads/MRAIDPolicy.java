// Stand-in for Amazon APS (not served here): how MRAID creatives are rendered.
package com.amazon.device.ads;

public enum MRAIDPolicy {
  CUSTOM
}
