package com.akamai.amp.ads;

/**
 * An ads plugin of the player.
 */
public interface IAdsPlugin {
}
