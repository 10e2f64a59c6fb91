// Stand-in for Akamai's ExoPlayerImplInternal flag: true while the player re-buffers after having been ready.
package com.akamai.amp.exoplayer2;

public final class ExoPlayerImplInternal {
    public static boolean rebuffering;

    private ExoPlayerImplInternal() {
    }
}
