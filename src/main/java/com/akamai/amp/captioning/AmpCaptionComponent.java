/*
 * Shows caption text over the video. show() registers the view as the player's text output, so
 * each cue list the player sends is joined and displayed, and hide() unregisters it and clears the
 * text. Track listing, track choice and sideloading pass through to the VideoPlayerViewExo given
 * to setVideoPlayerView, and their player-side steps are skipped while no player is set.
 */
package com.akamai.amp.captioning;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.TextView;

import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.text.TextOutput;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.VideoPlayerViewExo;
import com.akamai.amp.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.amp.utils.LogManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the text of the current caption cue of a player's selected text track.
 */
public class AmpCaptionComponent extends TextView implements TextOutput {

    private static final String TAG = "AmpCaptionComponent";

    private VideoPlayerViewExo videoPlayerView;

    public AmpCaptionComponent(Context context) {
        this(context, null);
    }

    /**
     * Captions are white with a black shadow, centered at the bottom, and stay invisible until
     * show().
     */
    public AmpCaptionComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setTextColor(Color.WHITE);
        setShadowLayer(4, 0, 0, Color.BLACK);
        setVisibility(INVISIBLE);
    }

    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        // The view must be a VideoPlayerViewExo; any other VideoPlayerView makes this cast throw
        // ClassCastException.
        this.videoPlayerView = (VideoPlayerViewExo) videoPlayerView;
    }

    public void sideload(SideloadedCaptionsData sideloadedCaptionsData) {
        if (videoPlayerView == null) {
            LogManager.error(TAG, "sideload: no video player was set");
            return;
        }
        // The player takes a list, so the single captions data is wrapped in a one-element list.
        videoPlayerView.sideload(Collections.singletonList(sideloadedCaptionsData));
    }

    /**
     * Returns the names of the text tracks by (group, track) index, in the player's order.
     */
    public Map<Pair<Integer, Integer>, String> getDataTracks() {
        if (videoPlayerView == null) {
            // With no player set, an empty, modifiable map is returned rather than null.
            return new LinkedHashMap<>();
        }
        return videoPlayerView.getDataTracks();
    }

    public void setIndexes(int groupIndex, int trackIndex) {
        if (videoPlayerView != null) {
            videoPlayerView.setTrackIndexes(groupIndex, trackIndex);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        if (videoPlayerView != null) {
            // Registering as the text renderer output is what makes the player call onCues.
            videoPlayerView.setTextRendererOutput(this);
            videoPlayerView.onCCEnabled();
        }
    }

    public void hide() {
        setVisibility(INVISIBLE);
        // show() only changes visibility, so clearing the text here keeps the last cue from
        // reappearing on the next show().
        setText("");
        if (videoPlayerView != null) {
            videoPlayerView.clearTextOutput(this);
            videoPlayerView.onCCDisabled();
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            if (cue.text != null) {
                // Non-null cue texts are joined with line breaks, e.g. cues A, null, B give two
                // lines A and B; an empty list sets empty text.
                text.append(text.length() > 0 ? "\n" : "").append(cue.text);
            }
        }
        setText(text);
    }
}
