/*
 * Common base type for the data handed to analytics trackers, such as StreamsenseData.
 */
package com.akamai.amp.analytics;

public abstract class AnalyticsTrackerData {
}
