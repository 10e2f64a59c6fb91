/*
 * Hosts a Google Ad Manager banner inside a frame that React Native can embed, and reports the
 * banner's lifecycle back to JavaScript as events tagged with this view's id. JavaScript sets the
 * public properties first, then calls loadBanner. That call resolves ad sizes and, for the three
 * supported Amazon sizes, asks Amazon for a bid before loading the banner; otherwise it loads the
 * banner directly. Every request carries the same device-id, privacy and page targeting via
 * includeDeviceIdentifier. An optional debug button copies the AdLogger trace to the clipboard.
 */
package com.evvivan.nativeads

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AppEventListener
import com.evvivan.MainApplication
import com.evvivan.R
import com.evvivan.adlogger.AdLogger

class ReactPublisherAdView(context: Context) : FrameLayout(context), AppEventListener {
    private val bannerLogger = AdLogger("Banner")

    /**
     * Raw size names, each converted in loadBanner; names that convert to null are dropped.
     */
    var validAdSizesRaw: Sequence<String> = emptySequence()
    var adSizeRaw: String? = null
    var debuggerValue: String? = null
    /**
     * Once an id has been set, each new id gets a freshly built ad view; the first id goes onto
     * the view built in init.
     */
    var adUnitID: String? = null
        set(value) {
            if (adUnitID != null) {
                createAdView()
            }
            field = value

            if (value != null) {
                adView?.adUnitId = value
            }
        }
    var adContentUrl: String? = null
    var source: String? = null
    var subTopic: String? = null
    var pageId: String? = null
    var componentId: String? = null
    /**
     * Together with amazonAdHeight this picks the Amazon slot; only 320x50, 300x250 and 728x90
     * select one.
     */
    var amazonAdWidth: Int = 0
    var amazonAdHeight: Int = 0

    /**
     * Kept across loads; a later empty adSizeRaw leaves the previous size in place.
     */
    private var adSize: AdSize? = null
    private var validAdSizes: List<AdSize> = emptyList()
    private var adView: AdManagerAdView? = null
    private var adDebugButton: Button? = null

    /**
     * The ad view is added before the debug button is inflated, so the button is the later child
     * of this FrameLayout and draws on top of the ad.
     */
    init {
        createAdView()
        View.inflate(context, R.layout.view_ad_debug_button, this)
        adDebugButton = findViewById(R.id.adDebugButton)
        // Hidden until loadBanner sees the debugger enabled.
        adDebugButton?.visibility = View.GONE

        adDebugButton?.setOnClickListener { view ->
            view
                ?.context
                ?.let { context ->
                    bannerLogger.copyToClipboard(context)

                    Toast.makeText(context, "Log Copied to Clipboard", Toast.LENGTH_SHORT)
                        .show()
                }
        }
    }

    /**
     * The previous ad view is destroyed and detached before a replacement is built, so only one
     * banner child is attached at a time.
     */
    private fun createAdView() {
        adView?.destroy()
        removeView(adView)

        val context = context

        val view = AdManagerAdView(context)
        view.appEventListener = this
        // The listener uses the local view, so its callbacks always act on the view it was
        // registered on, even after a replacement.
        view.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Pixel size of the creative that actually filled, or 0 when the view reports no
                // size.
                val adSizeWidth = view.adSize?.getWidthInPixels(context) ?: 0
                val adSizeHeight = view.adSize?.getHeightInPixels(context) ?: 0

                val currentViewLeft = view.left
                val currentViewTop = view.top

                // The view is measured and laid out right away at its current top-left corner with
                // the creative's pixel size, so the filled ad takes that size as soon as it loads.
                view.measure(adSizeWidth, adSizeHeight)
                view.layout(
                    currentViewLeft,
                    currentViewTop,
                    currentViewLeft + adSizeWidth,
                    currentViewTop + adSizeHeight
                )

                // JavaScript hears the new size before the loaded event.
                sendOnSizeChangeEvent(view)

                sendEvent(EVENT_AD_LOADED, Arguments.createMap().apply {
                    putBoolean("loaded", true)
                    putString("source", source)
                })

                bannerLogger.StateScope("adListener - onAdLoaded")
                    .log("adSize name", view.adSize)
                    .log("adUnitId", view.adUnitId)
                    .logCurrentSize()
                    .log("will resize to (px)", "$adSizeWidth x $adSizeHeight")
            }

            // JavaScript gets only the numeric code; the name below is for the log.
            override fun onAdFailedToLoad(error: LoadAdError) {
                sendEvent(EVENT_AD_FAILED_TO_LOAD, Arguments.createMap().apply {
                    putInt("errorCode", error.code)
                })

                val errorMessage = when (error.code) {
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> "INTERNAL_ERROR"
                    AdRequest.ERROR_CODE_INVALID_REQUEST -> "INVALID_REQUEST"
                    AdRequest.ERROR_CODE_NETWORK_ERROR -> "NETWORK_ERROR"
                    AdRequest.ERROR_CODE_NO_FILL -> "NO_FILL"
                    else -> "UNKNOWN"
                }

                bannerLogger.StateScope("adListener - onAdFailedToLoad")
                    .log("Error Code", error.code)
                    .log("Error Message", errorMessage)
                    .logCurrentSize()
            }

            override fun onAdOpened() {
                sendEvent(EVENT_AD_OPENED, null)
                bannerLogger.logCurrentSize("adListener - onAdOpened")
            }

            override fun onAdClosed() {
                sendEvent(EVENT_AD_CLOSED, null)
                bannerLogger.logCurrentSize("adListener - onAdClosed")
            }
        }

        adView = view
        addView(view)
    }

    /**
     * Destroys the current view without detaching it or building another.
     */
    fun destroyAdView() {
        adView?.destroy()
    }

    /**
     * Width and height come from AdSize in its own units; only when the view has no ad size does
     * it fall back to the view's pixel dimensions.
     */
    private fun sendOnSizeChangeEvent(adView: AdManagerAdView) {
        val actualViewWidth = adView.adSize?.width ?: adView.width
        val actualViewHeight = adView.adSize?.height ?: adView.height

        sendEvent(EVENT_SIZE_CHANGE, Arguments.createMap().apply {
            putDouble("width", actualViewWidth.toDouble())
            putDouble("height", actualViewHeight.toDouble())
        })

        bannerLogger.log("sendSizeChangeEvent", "Event", "width: $actualViewWidth, height: $actualViewHeight")
    }

    private fun sendEvent(name: String, event: WritableMap?) {
        // The cast requires this view to have been created with a ReactContext; any other context
        // throws here.
        val reactContext = context as ReactContext
        reactContext
            .getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(id, name, event)

        bannerLogger.log("sendEvent (to RN)", "id & name", "$id - '$name'")
    }

    fun loadBanner() {
        // Only the exact value "Enabled" turns the debug button and logging on; anything else,
        // null included, turns them off and cleans up the log.
        val enableDebugger = debuggerValue == "Enabled"

        if (enableDebugger) {
            adDebugButton?.visibility = View.VISIBLE
            bannerLogger.startAndReset()
        } else {
            adDebugButton?.visibility = View.GONE
            bannerLogger.stopAndCleanup()
        }

        val view = adView ?: return

        // A null or empty raw size leaves adSize unchanged.
        adSizeRaw?.let { raw ->
            if (raw.isNotEmpty()) {
                adSize = convertAdSize(raw, context)
            }
        }

        validAdSizes = validAdSizesRaw
            .mapNotNull {
                convertAdSize(it, context)
            }
            .toList()

        // Valid sizes go first and adSize is appended last; for example two valid sizes plus an
        // adSize register three sizes.
        view.setAdSizes(
            *((validAdSizes + (adSize?.let { listOf(it) } ?: emptyList())).toTypedArray())
        )

        val amazonWidth = amazonAdWidth
        val amazonHeight = amazonAdHeight
        // An unsupported pair such as 320x100 selects no slot, so the direct Ad Manager branch
        // runs.
        val slotUUID = when {
            amazonWidth == 320 && amazonHeight == 50 -> {
                resources.getString(R.string.AMAZON_AD_AND_ID_320X50)
            }
            amazonWidth == 300 && amazonHeight == 250 -> {
                resources.getString(R.string.AMAZON_AD_AND_ID_300X250)
            }
            amazonWidth == 728 && amazonHeight == 90 -> {
                resources.getString(R.string.AMAZON_AD_AND_ID_728X90)
            }
            else -> {
                ""
            }
        }

        // Read from the app's default preferences file; the same value goes to the Amazon request
        // and the Ad Manager extras.
        val iabUSPrivacyString = context
            .getSharedPreferences(
                "${context.packageName}_preferences",
                Context.MODE_PRIVATE
            )
            .getString("IABUSPrivacy_String", "")

        bannerLogger.StateScope("loadBanner - start")
            .logCurrentSize()
            .log("validAdSizes", validAdSizes)
            .log("adUnitId", adUnitID)
            .log("slotUUID", slotUUID)
            .log("amazonAdWidth x amazonAdHeight","$amazonWidth x $amazonHeight")
            .log("adContentUrl", adContentUrl ?: "No content URL")

        // source becomes "DTB" for the bid; it is set to "GAM" if the bid fails, so the loaded
        // event reports which path filled.
        if (slotUUID.isNotEmpty()) {
            source = "DTB"
            val request = DTBAdRequest()
            val dtbAdSize = DTBAdSize(amazonWidth, amazonHeight, slotUUID)

            iabUSPrivacyString?.let {
                request.putCustomTarget("us_privacy", it)
            }

            request.setSizes(dtbAdSize)

            bannerLogger.log("DTBAdRequest - start", "dtbAdSize", dtbAdSize)

            request.loadAd(object : DTBAdCallback {
                // A failed bid still loads the banner, just without Amazon targeting.
                override fun onFailure(adError: AdError) {
                    source = "GAM"
                    val builder = AdManagerAdRequest.Builder()
                    includeDeviceIdentifier(builder).addNetworkExtrasBundle(
                        AdMobAdapter::class.java,
                        Bundle()
                            .apply {
                                putString("IABUSPrivacy_String", iabUSPrivacyString)
                            }
                    )

                    adContentUrl?.let { contentURL ->
                        if (contentURL.isNotEmpty()) {
                            builder.setContentUrl(contentURL)
                        }
                    }

                    view.loadAd(builder.build())

                    bannerLogger.StateScope("DTBAdRequest - onFailure")
                        .logCurrentSize()
                        .log("Error Code", adError.code)
                        .log("Error Message", adError.message)
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    // This builder already carries the bid's targeting; the shared identifiers are
                    // added on top of it.
                    val builder = DTBAdUtil.createAdManagerAdRequestBuilder(dtbAdResponse)
                    val request = includeDeviceIdentifier(builder).addNetworkExtrasBundle(
                        AdMobAdapter::class.java,
                        Bundle()
                            .apply {
                                putString("IABUSPrivacy_String", iabUSPrivacyString)
                            }
                    )

                    adContentUrl?.let { contentURL ->
                        if (contentURL.isNotEmpty()) {
                            request.setContentUrl(contentURL)
                        }
                    }

                    val finalRequest = request.build()

                    view.loadAd(finalRequest)

                    bannerLogger.StateScope("DTBAdRequest - onSuccess")
                        .logCurrentSize()
                        .log("bidId", dtbAdResponse.bidId)
                        .log("moPubKeywords", dtbAdResponse.moPubKeywords)
                        .log("dtbAds (adSizes)", dtbAdResponse.dtbAds)
                        .log("customTargeting", finalRequest.customTargeting)
                }
            })
        } else {
            // Builds the same request as the bid-failure path.
            source = "GAM"

            val builder = AdManagerAdRequest.Builder()
            includeDeviceIdentifier(builder).addNetworkExtrasBundle(
                AdMobAdapter::class.java,
                Bundle().apply {
                    putString("IABUSPrivacy_String", iabUSPrivacyString)
                }
            )

            adContentUrl?.let { contentURL ->
                if (contentURL.isNotEmpty()) {
                    builder.setContentUrl(contentURL)
                }
            }

            view.loadAd(builder.build())
        }
    }

    /**
     * Mutates and returns the same builder so callers can chain onto it.
     */
    fun includeDeviceIdentifier(adRequest: AdManagerAdRequest.Builder): AdManagerAdRequest.Builder {
        // The application must be MainApplication or this cast throws.
        val app: MainApplication = context.applicationContext as MainApplication
        val adId: String = app.getAdId()
        // The limit-ad-tracking flag is sent as "1" or "0".
        val isLAT: String = if (app.getIsLAT()) "1" else "0"

        adRequest.addCustomTargeting("rdid", adId)
        adRequest.addCustomTargeting("is_lat", isLAT)
        adRequest.addCustomTargeting("idtype", "adid")

        // Topic, page and component keys are added only when non-empty; null or empty values are
        // skipped rather than sent blank.
        if (!subTopic.isNullOrEmpty()) {
            subTopic?.let {
                adRequest.addCustomTargeting("topic_section", it)
                bannerLogger.StateScope("loadBanner - ").log("topic_section", subTopic)
            }
        }

        if (!pageId.isNullOrEmpty()) {
            adRequest.addCustomTargeting("pgid", pageId!!)
            bannerLogger.StateScope("loadBanner - ").log(
                "pgid",
                pageId
            )
        }

        if (!componentId.isNullOrEmpty()) {
            adRequest.addCustomTargeting("guid", componentId!!)
            bannerLogger.StateScope("loadBanner - ").log(
                "guid",
                componentId
            )
        }

        return adRequest
    }

    /**
     * Ad Manager app events are passed straight through to JavaScript.
     */
    override fun onAppEvent(name: String, info: String) {
        sendEvent(EVENT_APP_EVENT, Arguments.createMap().apply {
            putString("name", name)
            putString("info", info)
        })

        bannerLogger.log("onAppEvent", "name & info", "$name - $info")
    }

    /**
     * Logs this frame's own size in pixels, not the banner's size.
     */
    private fun AdLogger.StateScope.logCurrentSize(): AdLogger.StateScope =
        log("current size (px)", "$width x $height")

    private fun AdLogger.logCurrentSize(state: String) {
        StateScope(state).logCurrentSize()
    }
}
