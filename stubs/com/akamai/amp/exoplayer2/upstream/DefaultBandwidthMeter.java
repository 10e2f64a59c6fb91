// Stand-in for ExoPlayer's DefaultBandwidthMeter and its builder.
package com.akamai.amp.exoplayer2.upstream;

import android.content.Context;

/**
 * A meter that measures nothing; Context ignored.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {

    private DefaultBandwidthMeter() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
