package com.evvivan.adlogger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * This class is used for tracking the order of events during the ad flow. When enabled
 * it will, at each step, record the time when an event occurs as a CSV line. This allows
 * developers to look back at the order in which events occur and troubleshoot any issues.
 *
 * @property processName the name written in the PROCESS column of each line
 * @property enabled allows the logger to be disabled
 * @property logToLogcat this is a convenience in case you would like to see the ad log written
 *           to the logcat in real time to track its progress.
 */
class AdLogger(
  val processName: String,
  var enabled: Boolean = false,
  val logToLogcat: Boolean = false
) {
  /**
   * The hash code keeps the logcat tags of several loggers apart.
   */
  private val logcatTag: String = "AdLogger-${hashCode()}"
  /**
   * The header line is present from construction, so the output is always CSV with a header until
   * stopAndCleanup.
   */
  private val builder = StringBuilder(INITIAL_LINE)

  fun logAtTime(
    timeMillis: Long,
    state: String,
    key: String,
    value: Any?
  ) {
    // Loggers start disabled, so nothing is recorded until startAndReset is called or enabled is
    // set.
    if (!enabled) return
    val line = "${DATE_FORMAT.format(timeMillis)}, $processName, $state, $key, $value\n"
    builder.append(line)

    if (logToLogcat) {
      Log.d(logcatTag, line)
    }
  }

  fun log(state: String, key: String, value: Any?) {
    logAtTime(System.currentTimeMillis(), state, key, value)
  }

  fun log(state: String) {
    // State-only entries leave the NAME and VALUE columns empty.
    log(state, "", "")
  }

  /**
   * The block runs at once; the returned scope allows further chained logs under the same state.
   */
  fun with(state: String, block: StateScope.() -> Unit = {}) : StateScope {
    val scope = StateScope(state)
    block(scope)
    return scope
  }

  inner class StateScope(private val state: String) {
    fun log(name: String, value: Any?): StateScope {
      this@AdLogger.log(state, name, value)
      return this
    }
  }

  fun generateLogString() = builder.toString()

  fun copyToClipboard(context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val text = generateLogString()
    clipboard.setPrimaryClip(ClipData.newPlainText("Ad Log ($processName)", text))
  }

  fun startAndReset() {
    builder.clear()
    builder.append(INITIAL_LINE)
    enabled = true
  }

  fun stopAndCleanup() {
    // The header is removed too, so it returns only with the next startAndReset.
    builder.clear()
    enabled = false
  }

  private companion object {
    private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    const val INITIAL_LINE = "TIME, PROCESS, STATE, NAME, VALUE\n"
  }
}
