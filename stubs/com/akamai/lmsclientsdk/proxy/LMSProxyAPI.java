// Stand-in for the Akamai LMS client SDK's LMSProxyAPI (not to be had here): makes the proxy players; no multicast network here.
package com.akamai.lmsclientsdk.proxy;

import android.content.Context;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

public class LMSProxyAPI {

    private final List<LMSProxyPlayer> players = new ArrayList<>();
    private final boolean debug;
    private boolean released;

    /** The real SDK binds its local proxy here and throws BindException when it can't. */
    public LMSProxyAPI(Context context, boolean debug) throws BindException {
        this.debug = debug;
    }

    public LMSProxyPlayer createPlayer() {
        LMSProxyPlayer player = new LMSProxyPlayer(this);
        players.add(player);
        return player;
    }

    public void release() {
        for (LMSProxyPlayer player : players) {
            player.stop();
        }
        players.clear();
        released = true;
    }

    boolean isReleased() {
        return released;
    }

    boolean isDebug() {
        return debug;
    }
}
