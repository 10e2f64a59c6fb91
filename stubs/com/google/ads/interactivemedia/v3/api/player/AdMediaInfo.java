// Stand-in for the IMA SDK's AdMediaInfo: the media file of an ad handed to the VideoAdPlayer.
package com.google.ads.interactivemedia.v3.api.player;

public class AdMediaInfo {

    private final String url;

    public AdMediaInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "AdMediaInfo[" + url + "]";
    }
}
