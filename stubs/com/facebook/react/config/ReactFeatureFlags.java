// Stand-in for React Native's ReactFeatureFlags: switches of the new architecture (off here).
package com.facebook.react.config;

public class ReactFeatureFlags {
  public static boolean useTurboModules = false;
}
