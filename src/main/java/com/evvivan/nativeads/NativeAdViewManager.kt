/*
 * Exposes ReactPublisherAdView to JS as the native component "RNTBannerView". Each React prop is
 * copied as given onto a field of the view. The "loadBanner" command starts a load, and six ad
 * events are declared as bubbling events. When React drops a view, its ad view is destroyed.
 */
package com.evvivan.nativeads

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class NativeAdViewManager : SimpleViewManager<ReactPublisherAdView>() {
  override fun createViewInstance(reactContext: ThemedReactContext): ReactPublisherAdView =
    ReactPublisherAdView(reactContext)

  override fun getName(): String = "RNTBannerView"

  /**
   * The ad view is destroyed before the base class runs its own cleanup for the dropped view.
   */
  override fun onDropViewInstance(view: ReactPublisherAdView) {
    view.destroyAdView()
    super.onDropViewInstance(view)
  }

  /**
   * JS sends "loadBanner" by name, and React maps it to COMMAND_LOAD_BANNER (1), which
   * receiveCommand then dispatches.
   */
  override fun getCommandsMap(): Map<String, Int> = mapOf(
    "loadBanner" to COMMAND_LOAD_BANNER
  )

  /**
   * Any args are ignored for loadBanner. Unknown ids go to the base class.
   */
  override fun receiveCommand(root: ReactPublisherAdView, commandId: Int, args: ReadableArray?) {
    when (commandId) {
      COMMAND_LOAD_BANNER -> root.loadBanner()
      else -> super.receiveCommand(root, commandId, args)
    }
  }

  /**
   * Each event is registered under its own name as the bubbled name. For example, "onAdLoaded"
   * maps to {phasedRegistrationNames: {bubbled: "onAdLoaded"}}, so the JS handler prop has the
   * same name as the native event.
   */
  override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> =
    sequenceOf(
      EVENT_SIZE_CHANGE,
      EVENT_AD_LOADED,
      EVENT_AD_FAILED_TO_LOAD,
      EVENT_AD_OPENED,
      EVENT_AD_CLOSED,
      EVENT_APP_EVENT
    ).map { eventName ->
      eventName to mapOf(
        "phasedRegistrationNames" to mapOf(
          "bubbled" to eventName
        )
      )
    }.toMap()

  @ReactProp(name = "adSize")
  fun setAdSize(view: ReactPublisherAdView, sizeString: String) {
    view.adSizeRaw = sizeString
  }

  @ReactProp(name = "validAdSizes")
  fun setValidAdSizes(view: ReactPublisherAdView, sizesArray: ReadableArray) {
    // stringSequence is a lazy sequence builder, so the strings are read from the array only when
    // the view iterates the sequence, and again on each later iteration.
    view.validAdSizesRaw = sizesArray.stringSequence()
  }

  @ReactProp(name = "amazonAdWidth")
  fun setAmazonAdWidth(view: ReactPublisherAdView, amazonAdWidth: Int) {
    view.amazonAdWidth = amazonAdWidth
  }

  @ReactProp(name = "amazonAdHeight")
  fun setAmazonAdHeight(view: ReactPublisherAdView, amazonAdHeight: Int) {
    view.amazonAdHeight = amazonAdHeight
  }

  @ReactProp(name = "adUnitID")
  fun setAdUnitID(view: ReactPublisherAdView, adUnitID: String) {
    view.adUnitID = adUnitID
  }

  @ReactProp(name = "subTopic")
  fun setSubTopic(view: ReactPublisherAdView, subTopic: String) {
    view.subTopic = subTopic
  }

  @ReactProp(name = "pageId")
  fun setPageId(view: ReactPublisherAdView, pageId: String) {
    view.pageId = pageId
  }

  @ReactProp(name = "componentId")
  fun setComponentId(view: ReactPublisherAdView, componentId: String) {
    view.componentId = componentId
  }

  @ReactProp(name = "debuggerValue")
  fun setDebuggerValue(view: ReactPublisherAdView, debuggerValue: String) {
    view.debuggerValue = debuggerValue
  }

  @ReactProp(name = "adContentUrl")
  fun setAdContentUrl(view: ReactPublisherAdView, adContentUrl: String) {
    view.adContentUrl = adContentUrl
  }
}
