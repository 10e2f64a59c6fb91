package com.akamai.amp.tracker;

/**
 * Told when a {@link DoGetTask} has finished, with the response code (null when the request failed).
 */
public interface OnTaskCompleted {

    /**
     * The code is boxed so that null can mean the request failed with no code.
     */
    void onTaskCompleted(Integer status);
}
