/*
 * The type of a DRMKey's scheme; it declares no constants.
 */
package com.akamai.amp.media.exowrapper2.drm;

public enum DrmScheme {
}
