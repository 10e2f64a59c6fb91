/*
 * Exposes the system caption setting to React Native as the "SystemCaptioning" module. A JS call
 * to setCaptioningChangeListener creates the change handler and registers it with the
 * CaptioningManager on first use. It then passes the current enabled state to the JS callback.
 * Once a callback is set, later changes go to JS as "captioningChange" events.
 */
package com.evvivan.accessibility

import android.content.Context
import android.util.Log
import android.view.accessibility.CaptioningManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class SystemCaptioningModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  @ReactMethod
  fun setCaptioningChangeListener(callback: Callback?) {
    // The first call here creates the lazy handler, so the listener is registered only once per
    // module instance.
    captioningChangeHandler.setJsCallback(callback)
  }

  /**
   * Being lazy, the handler is created only when JS first calls setCaptioningChangeListener, and
   * the listener is registered with the manager only then.
   */
  private val captioningChangeHandler by lazy {
    val manager = reactContext.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
    val handler = CaptioningChangeHandler(manager, reactContext)
    manager.addCaptioningChangeListener(handler)
    handler
  }

  override fun getName(): String = "SystemCaptioning"

  internal class CaptioningChangeHandler(
    private val manager: CaptioningManager,
    private val reactContext: ReactApplicationContext
  ) : CaptioningManager.CaptioningChangeListener() {
    private var jsCallback: Callback? = null

    fun setJsCallback(jsCallback: Callback?) {
      // The callback runs before it is stored, so JS gets the current state at once. Passing null
      // skips the call and clears the stored callback, which stops the events.
      jsCallback?.invoke(manager.isEnabled)
      this.jsCallback = jsCallback
    }

    override fun onEnabledChanged(enabled: Boolean) {
      Log.d("CaptioningChangeHandler", "captions enabled = $enabled")
      // a bridge callback may be invoked once only: later changes reach JS as events
      if (jsCallback != null) {
        // The stored callback only marks that JS has subscribed. The payload is a map whose single
        // key "enabled" holds the new boolean.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("captioningChange", Arguments.createMap().apply { putBoolean("enabled", enabled) })
      }
    }
  }
}
