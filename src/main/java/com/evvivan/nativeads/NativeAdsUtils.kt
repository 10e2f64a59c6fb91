package com.evvivan.nativeads

import android.content.Context
import com.facebook.react.bridge.ReadableArray
import com.google.android.gms.ads.AdSize

/* Event Names */
internal const val EVENT_SIZE_CHANGE = "onSizeChange"
internal const val EVENT_AD_LOADED = "onAdLoaded"
internal const val EVENT_AD_FAILED_TO_LOAD = "onAdFailedToLoad"
internal const val EVENT_AD_OPENED = "onAdOpened"
internal const val EVENT_AD_CLOSED = "onAdClosed"
internal const val EVENT_APP_EVENT = "onAppEvent"

/* Command Ids */
internal const val COMMAND_LOAD_BANNER = 1

/**
 * This converts a ReadableArray of Strings into a Sequence of Strings
 */
internal fun ReadableArray.stringSequence(): Sequence<String> = sequence {
  // Each element is read only as the sequence is iterated.
  for (i in 0 until size()) {
    yield(getString(i))
  }
}

/** Convert RN passed string to AdSize if possible  */
internal fun convertAdSize(str: String, context: Context): AdSize? = sizeMapping[str]
  ?: when {
    // Named sizes are checked first. For example, "{320,50,adaptiveInline}" gives an inline
    // adaptive banner of max width 320; the second number is not used.
    adaptiveInlineRegex.matches(str) -> {
      val i = str.indexOf(',')
      // The regex allows any digit count, so numbers beyond Int range make toInt throw.
      val maxWidth = str.substring(1, i).toInt()
      AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, maxWidth)
    }
    customSizeRegex.matches(str) -> {
      val i = str.indexOf(',')
      val width = str.substring(1, i).toInt()
      // lastIndex excludes the closing brace, so "{300,250}" becomes AdSize(300, 250).
      val height = str.substring(i+1, str.lastIndex).toInt()
      AdSize(width, height)
    }
    else -> null
  }

/**
 * Maps the named ad sizes that can be passed from RN to their AdSize constants.
 */
private val sizeMapping = mapOf(
  "banner" to AdSize.BANNER,
  "largeBanner" to AdSize.LARGE_BANNER,
  "mediumRectangle" to AdSize.MEDIUM_RECTANGLE,
  "fullBanner" to AdSize.FULL_BANNER,
  "leaderboard" to AdSize.LEADERBOARD
)

/**
 * matches() requires the whole string to fit, so spaces or extra text give null.
 */
private val adaptiveInlineRegex = "\\{\\d+,\\d+,adaptiveInline\\}"
  .toRegex()

private val customSizeRegex = "\\{\\d+,\\d+\\}"
  .toRegex()
