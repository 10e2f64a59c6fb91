/*
 * A single-method callback, called once an abort action has completed.
 */
package com.akamai.amp.utils;

public interface AbortListener {
    void abortActionCompleted();
}
