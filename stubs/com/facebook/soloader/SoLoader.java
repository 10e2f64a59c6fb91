// Stand-in for Facebook's SoLoader: the native libraries React Native loads can't load on the JVM; keeps only
// that it was initialised.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  private static boolean initialized;

  private SoLoader() {
  }

  public static void init(Context context, boolean nativeExopackage) {
    initialized = true;
  }

  public static boolean isInitialized() {
    return initialized;
  }
}
