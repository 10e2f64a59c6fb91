/*
 * Configuration data type; it declares no fields or methods.
 */
package com.akamai.amp.config.data;

public class GoogleAnalyticsData {
}
