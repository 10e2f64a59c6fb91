/*
 * Carries a DRM scheme, read through getDRMScheme.
 */
package com.akamai.amp.media.elements;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

public class DRMKey {

	private DrmScheme drmScheme;

	public DrmScheme getDRMScheme() {
		return drmScheme;
	}
}
