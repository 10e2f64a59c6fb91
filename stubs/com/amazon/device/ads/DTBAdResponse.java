// Stand-in for Amazon APS (not served here): a bid, with the targeting keys that carry it to the ad server.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DTBAdResponse {
  private final String bidId;
  private final DTBAdSize adSize;

  DTBAdResponse(String bidId, DTBAdSize adSize) {
    this.bidId = bidId;
    this.adSize = adSize;
  }

  public String getBidId() {
    return bidId;
  }

  public List<DTBAdSize> getDtbAds() {
    return Collections.singletonList(adSize);
  }

  /** The bid's keys: its id and the size it won. */
  Map<String, String> getTargetingKeys() {
    Map<String, String> keys = new LinkedHashMap<>();
    keys.put("amzn_b", bidId);
    keys.put("amznslots", adSize.getWidth() + "x" + adSize.getHeight());
    return keys;
  }

  public String getMoPubKeywords() {
    StringBuilder keywords = new StringBuilder();
    for (Map.Entry<String, String> key : getTargetingKeys().entrySet()) {
      keywords.append(keywords.length() > 0 ? "," : "").append(key.getKey()).append(':').append(key.getValue());
    }
    return keywords.toString();
  }
}
