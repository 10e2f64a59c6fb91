// Stand-in for ExoPlayer's LoadEventInfo: the URI a load is for.
package com.akamai.amp.exoplayer2.source;

import android.net.Uri;

public final class LoadEventInfo {
    public final Uri uri;

    public LoadEventInfo(Uri uri) {
        this.uri = uri;
    }
}
