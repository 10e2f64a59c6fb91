// Stand-in for ExoPlayer's MediaLoadData: the kind of data loaded (C.DATA_TYPE_* in ExoPlayer; not told apart here).
package com.akamai.amp.exoplayer2.source;

public final class MediaLoadData {
}
