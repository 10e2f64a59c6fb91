// Stand-in for Google Mobile Ads (not served here): app events an Ad Manager creative sends.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
  void onAppEvent(String name, String info);
}
