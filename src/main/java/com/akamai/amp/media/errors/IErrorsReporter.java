package com.akamai.amp.media.errors;

/**
 * Values of the errors a VideoPlayerView reports.
 */
public interface IErrorsReporter {

    /** The last exception while none was reported. */
    Exception NO_EXCEPTION = null;
}
