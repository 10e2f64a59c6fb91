/*
 * Configuration data type; it carries no fields or methods.
 */
package com.akamai.amp.config.data.heartbeat;

public class HeartbeatConfigurationData {
}
