/*
 * Registers SystemCaptioningModule as the only native module, with no view managers, and creates a
 * new module for each React context.
 */
package com.evvivan.accessibility

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class SystemCaptioningPackage : ReactPackage {

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()

  override fun createNativeModules(
    reactContext: ReactApplicationContext
  ): List<SystemCaptioningModule> = listOf(SystemCaptioningModule(reactContext))
}
