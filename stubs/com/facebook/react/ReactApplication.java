// Stand-in for React Native's ReactApplication: an Application that owns the ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
