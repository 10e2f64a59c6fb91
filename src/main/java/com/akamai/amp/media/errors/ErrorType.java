package com.akamai.amp.media.errors;

/**
 * Kinds of errors reported to a VideoPlayerContainer's callbacks.
 */
public enum ErrorType {
    /** The media resource could not be had or read. */
    TYPE_SOURCE
}
