/*
 * Registers NativeAdViewManager as the only view manager, with no native modules. A new manager is
 * created for each React context.
 */
package com.evvivan.nativeads

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class NativeAdsPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    emptyList()

  override fun createViewManagers(
    reactContext: ReactApplicationContext
  ): List<NativeAdViewManager> = listOf(NativeAdViewManager())
}
