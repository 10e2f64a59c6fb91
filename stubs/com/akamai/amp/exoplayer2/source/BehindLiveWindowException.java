// Stand-in for ExoPlayer's BehindLiveWindowException: the playback position fell out of the live window.
package com.akamai.amp.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
