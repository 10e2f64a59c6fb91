package com.akamai.amp.cast;

/**
 * A device (Chromecast or other OTT receiver) the content is cast to
 */
public interface OTTDevice {
}
