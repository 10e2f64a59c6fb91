package com.evvivan

import android.os.Bundle

/** Marks a value JS cannot take; it is left out of the copy. */
private val UNSUPPORTED = Any()

/**
 * A copy of [bundle] holding only what React Native can hand to JS as a map: strings, numbers
 * (int, else double), booleans, nulls, nested bundles, and arrays or lists of those (as lists).
 * Chars and other character sequences become strings; any other value is left out.
 */
fun sanitizeForJS(bundle: Bundle): Bundle {
  val sanitized = Bundle()
  for (key in bundle.keySet()) {
    // Bundle.get is deprecated but is the only untyped read; an UNSUPPORTED result matches no
    // branch, so that key is left out.
    @Suppress("DEPRECATION")
    when (val value = toJS(bundle.get(key))) {
      // A null is stored as a null string so the key stays present.
      null -> sanitized.putString(key, null)
      is String -> sanitized.putString(key, value)
      is Int -> sanitized.putInt(key, value)
      is Double -> sanitized.putDouble(key, value)
      is Boolean -> sanitized.putBoolean(key, value)
      is Bundle -> sanitized.putBundle(key, value)
      is ArrayList<*> -> sanitized.putSerializable(key, value)
    }
  }
  return sanitized
}

private fun toJS(value: Any?): Any? = when {
  value == null || value is String || value is Int || value is Boolean -> value
  // Long, Float, Short and Byte become Double, e.g. 3L gives 3.0; Longs beyond 2^53 lose
  // precision.
  value is Number -> value.toDouble()
  value is CharSequence || value is Char -> value.toString()
  value is Bundle -> sanitizeForJS(value)
  value is Iterable<*> -> toJSList(value)
  // Covers primitive arrays too, read element by element; an IntArray [1, 2] becomes the list [1,
  // 2].
  value.javaClass.isArray -> toJSList((0 until java.lang.reflect.Array.getLength(value)).map { java.lang.reflect.Array.get(value, it) })
  else -> UNSUPPORTED
}

private fun toJSList(values: Iterable<*>): ArrayList<Any?> {
  val list = ArrayList<Any?>()
  for (element in values) {
    val converted = toJS(element)
    // Unsupported elements are dropped, so the list can be shorter than its input.
    if (converted !== UNSUPPORTED) {
      list.add(converted)
    }
  }
  return list
}
