/*
 * Immutable description of where a companion ad goes: the container view plus the width and height
 * it should take, all set once in the constructor and only read afterwards.
 */
package com.akamai.amp.ads.ima.ImaSDK;

import android.view.ViewGroup;

/**
 * A container and size for a companion ad.
 */
public class CompanionAd {

    private final ViewGroup companionContainer;
    private final int companionWidth;
    private final int companionHeight;

    public CompanionAd(ViewGroup companionContainer, int companionWidth, int companionHeight) {
        this.companionContainer = companionContainer;
        this.companionWidth = companionWidth;
        this.companionHeight = companionHeight;
    }

    public ViewGroup getCompanionContainer() {
        return companionContainer;
    }

    public int getCompanionWidth() {
        return companionWidth;
    }

    public int getCompanionHeight() {
        return companionHeight;
    }
}
