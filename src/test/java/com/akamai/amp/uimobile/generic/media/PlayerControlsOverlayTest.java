/*
 * Drives PlayerControlsOverlay inside the app's amp layout, configured in setUp with the layout's
 * control ids and icons plus a quality button and thumbnail container added by code. Local streams
 * are written per test: a master whose three variants all point at a VOD playlist of two 1850 s
 * segments, and a live playlist of four 10 s segments. The container callback adopts the player on
 * the first onResourceReady, links the overlay, applies the dvr flag and content timeline, and
 * plays from 0. Each overlay event id is appended to clicks, so tests assert exact sequences.
 */
package com.akamai.amp.uimobile.generic.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.evvivan.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The overlay in the app's layouts, set up as its player view does, on local streams; the licence request is held.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerControlsOverlayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> clicks = new ArrayList<>();
    /**
     * Read once, when the first resource becomes ready, so a test must set it before its first
     * play.
     */
    private boolean dvr = true;
    /**
     * When set, applied on every onResourceReady with the temp folder as the base for image paths.
     */
    private String thumbnails;
    private Activity activity;
    private VideoPlayerContainer container;
    private PlayerControlsOverlay overlay;
    private VideoPlayerView player;
    private ImageButton play, mute, cc, full, ffwd, quality;
    private TextView position, duration, live;
    private SeekBar bar;
    private ThumbnailContainer thumbs;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        // Two 1850 s segments give the 3700 s duration shown as 01:01:40 and used as the seek bar
        // maximum.
        write("vod.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:1850\n" + "#EXTINF:1850,\ns.ts\n".repeat(2) + "#EXT-X-ENDLIST\n");
        // No ENDLIST, so live; four 10 s segments make a 40 s window.
        write("live.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n" + "#EXTINF:10,\ns.ts\n".repeat(4));
        // Three bandwidths for the quality picker; its labels come out as bits per second over
        // 1024, so 512000 is listed as 500 Kbps.
        write("master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=512000\nvod.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1024000\nvod.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2048000\nvod.m3u8\n");
        write("s.ts", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.amp);
        container = activity.findViewById(R.id.playerViewCtrl);
        overlay = activity.findViewById(R.id.playerControls);

        overlay.overrideControlsLayout(R.layout.amp_ui_inline);
        overlay.managePlayPause(R.id.androidsdk_playPauseCtrl, R.drawable.ic_play, R.drawable.ic_pause);
        overlay.manageCurrentPosition(R.id.androidsdk_seekbarTextCtrl);
        overlay.manageVideoDuration(R.id.video_duration);
        overlay.manageScrubbing(R.id.androidsdk_seekbarCtrl, R.id.androidsdk_seekToLiveActionNULL);
        overlay.manageVolume(R.id.mute_button, R.drawable.ic_vol_on, R.drawable.ic_vol_off);
        overlay.manageClosedCaptions(R.id.closed_caption, R.drawable.ic_closed_caption_filled, R.drawable.ic_closed_caption);
        // not managed by the app: fullscreen, rewind/skip, quality, thumbnails
        overlay.manageFullScreen(R.id.fullscreen);
        overlay.manageReplayToPosition(R.id.rewind, 10);
        overlay.manageSkipToPosition(R.id.ffwd, 10);
        // Views added by code get a generated id so the manage calls can find them by id like the
        // layout's controls.
        overlay.manageQualityLevels((quality = add(new ImageButton(activity))).getId());
        overlay.manageThumbnails((thumbs = add(new ThumbnailContainer(activity, null))).getId());
        play = overlay.findViewById(R.id.androidsdk_playPauseCtrl);
        position = overlay.findViewById(R.id.androidsdk_seekbarTextCtrl);
        duration = overlay.findViewById(R.id.video_duration);
        bar = overlay.findViewById(R.id.androidsdk_seekbarCtrl);
        live = overlay.findViewById(R.id.androidsdk_seekToLiveActionNULL);
        mute = overlay.findViewById(R.id.mute_button);
        cc = overlay.findViewById(R.id.closed_caption);
        full = overlay.findViewById(R.id.fullscreen);
        ffwd = overlay.findViewById(R.id.ffwd);
        overlay.addEventsListener(clicks::add);

        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onVideoPlayerCreated() { }

            public void onResourceReady(MediaResource mediaResource) {
                // Only the first ready resource sets up the player; later prepareResource calls
                // reuse it and just play.
                if (player == null) {
                    player = container.getVideoPlayer();
                    overlay.setVideoPlayerContainer(container);
                    player.enableDVRfeatures(dvr);
                    player.useContentTimeline(true);
                }
                if (thumbnails != null) player.setThumbnails(thumbnails, folder.getRoot() + "/");
                player.play(mediaResource, 0);
            }

            public void onResourceError(ErrorType errorType, Exception e) { }
        });
        container.setApiKey("unknown-key");
    }

    @After
    public void tearDown() {
        // The licence selection is static, so it is reset for whatever test runs next.
        AMPLicenseManager.flushLicense();
        AMPLicenseManager.licenseTypeSelected = AMPLicenseManager.LICENSE_TYPE.NONE;
    }

    private <T extends View> T add(T view) {
        view.setId(View.generateViewId());
        overlay.addView(view);
        return view;
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes());
    }

    private String uri(String name) {
        return new File(folder.getRoot(), name).toURI().toString();
    }

    private void play(String name) {
        container.prepareResource(uri(name));
        idle(0);
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * The resource id the button's current drawable was created from, so icons are compared by
     * resource.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private void touch(int action, float x) {
        // Both coordinates are x and both times are 0; only the action and x change between calls.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x, 0));
    }

    private void volume(int level) {
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        // The overlay learns of the new level through this broadcast, which idle(0) then delivers.
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(0);
    }

    /**
     * Calls the listener the way a user drag would; the seek happens when tracking stops.
     */
    private void drag(int progress) {
        var listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void playPauseAndReplayAfterTheEnd() {
        play("master.m3u8");
        play.performClick();
        assertTrue(player.isPaused());
        assertEquals(R.drawable.ic_play, icon(play));
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(play));
        // The first id, which heads every test's list here, comes before any click; each click
        // then adds its own.
        assertEquals(List.of(5, 1, 0), clicks);

        // 3698 s is 2 s before the 3700 s end, so idling 3 s finishes the stream.
        player.seek(3698);
        idle(3);
        assertTrue(player.isFinished());
        assertEquals(R.mipmap.amp_replay, icon(play));
        assertEquals(View.INVISIBLE, ffwd.getVisibility());
        // On a finished stream the button replays from 0 instead of toggling pause.
        play.performClick();
        idle(0);
        assertEquals(List.of(8, 0), clicks.subList(3, 5));
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentStreamPosition());
    }

    @Test
    public void positionDurationAndScrubbingWithThumbnail() throws Exception {
        // One thumbnail cue from 1800 s to the 3700 s end, pointing at b.png.
        write("thumbs.vtt", "WEBVTT\n\n00:30:00.000 --> 01:01:40.000\nb.png\n");
        overlay.addUIEventListener(() -> clicks.add(-1)); // scrubbing ended
        thumbnails = uri("thumbs.vtt");
        play("master.m3u8");
        player.setThumbnails(thumbnails, folder.getRoot() + "/");
        idle(3);
        assertEquals("01:01:40", duration.getText().toString());
        assertEquals(3700, bar.getMax());
        // Position reads 00:03 after idling 3 s from a start at 0.
        assertEquals("00:03", position.getText().toString());

        var listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // 1900 s is 31:40, inside the cue, so the thumbnail shows b.png resolved against the
        // folder base.
        bar.setProgress(1900);
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        assertEquals("31:40", thumbs.targetTimeTextView.getText().toString());
        assertEquals(folder.getRoot() + "/b.png", overlay.getCurrentOverlayState().getCurrentThumbnailUrl());
        listener.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(View.INVISIBLE, thumbs.getVisibility());
        // The seek lands only when tracking stops, at 1900.
        assertEquals(1900, player.getCurrentStreamPosition());
        assertEquals("31:40", position.getText().toString());
        assertEquals(List.of(5, 2, -1), clicks);
    }

    @Test
    public void rewindAndSkipWithinTheStream() {
        play("master.m3u8");
        idle(3);
        overlay.findViewById(R.id.rewind).performClick();
        idle(0);
        // Rewinding 10 s from 3 s stops at 0.
        assertEquals(0, player.getCurrentStreamPosition());
        ffwd.performClick();
        idle(0);
        assertEquals(10, player.getCurrentStreamPosition());
        // From 3695, a 10 s skip stops at the 3700 s end.
        drag(3695);
        ffwd.performClick();
        assertEquals(3700, bar.getProgress());
        assertEquals(List.of(5, 2, 2, 2, 2), clicks);
    }

    @Test
    public void hardwareVolumeMuteCaptionsAndFullscreen() {
        play("master.m3u8");
        volume(5);
        assertFalse(player.isMuted());
        // Hardware volume 0 mutes the player, and 5 had left it unmuted.
        volume(0);
        assertTrue(player.isMuted());
        mute.performClick();
        assertFalse(player.isMuted());
        assertEquals(R.drawable.ic_vol_on, icon(mute));
        mute.performClick();
        assertTrue(player.isMuted());
        assertEquals(R.drawable.ic_vol_off, icon(mute));

        cc.performClick();
        assertEquals(R.drawable.ic_closed_caption_filled, icon(cc));
        // setCCButtonState(false) leaves the icon as it was; only the next click switches it.
        overlay.setCCButtonState(false);
        assertEquals(R.drawable.ic_closed_caption_filled, icon(cc));
        cc.performClick();
        assertEquals(R.drawable.ic_closed_caption, icon(cc));

        full.performClick();
        assertEquals(R.mipmap.amp_non_fullscreen_btn, icon(full));
        full.performClick();
        assertEquals(R.mipmap.amp_fullscreen_btn, icon(full));
        // Volume changes, mute clicks, captions and fullscreen each append their own ids in order.
        assertEquals(List.of(5, 6, 7, 6, 7, 4, 5, 3, 3), clicks);
    }

    @Test
    public void autoHideTapLongPressAndAds() {
        play("master.m3u8");
        touch(MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // With no further touch the overlay hides after 4 s.
        idle(4);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // While ads have paused the content, taps don't bring the controls back and play stays
        // hidden until the ad break ends.
        overlay.getAdsComponentListener().onPauseContentRequested();
        touch(MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.INVISIBLE, play.getVisibility());
        overlay.getAdsComponentListener().onAdBreakEnded();
        assertEquals(View.VISIBLE, play.getVisibility());

        // With long press on, a touch that moves 50 px keeps the controls hidden, while a touch
        // held in place shows them only after 1 s.
        overlay.enableLongPress(true);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 60);
        idle(1);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        shadowOf(activity.getSystemService(AccessibilityManager.class)).setTouchExplorationEnabled(true);
        overlay.getCurrentOverlayState().enableAutoHide(activity, false); // a screen reader keeps the controls
        idle(4);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void qualityPickerListsAutoThenLevelsHighToLow() {
        play("master.m3u8");
        player.setQualityLevel(0);
        quality.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("Auto", "2000 Kbps", "1000 Kbps", "500 Kbps"), List.of(shadowOf(dialog).getItems()));
        // Level 0 is the lowest bitrate, so its row is the last, position 3.
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        // Row 2 is 1000 Kbps, which selects the 1024000 level.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(1024000, player.getSelectedQualityLevel().getBitrateInBitsPerSecond());

        quality.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog reopens with the chosen row checked; row 0, Auto, clears the selection to
        // null.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertNull(player.getSelectedQualityLevel());
    }

    @Test
    public void cuePointDotsAndAdAnnouncements() {
        play("master.m3u8");
        // Cue points at 925 and 2775 s, a quarter and three quarters of 3700 s.
        overlay.setCuePoints(List.of(ad(925, 1), ad(2775, 1)));
        // Swaps in a CuePointSeekBar and re-manages scrubbing with it; a fixed 1000 px layout
        // gives draw a size.
        bar = add(new CuePointSeekBar(activity, null));
        overlay.manageScrubbing(bar.getId(), R.id.androidsdk_seekToLiveActionNULL);
        bar.layout(0, 0, 1000, 40);
        List<Float> dots = new ArrayList<>();
        // Records the x of each yellow circle, the cue-point dots.
        bar.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getColor() == Color.YELLOW) dots.add(cx);
            }
        });
        // Measured from the same origin, the second dot is three times as far along as the first,
        // as 2775 is three times 925.
        assertEquals(3 * (dots.get(0) - 45), dots.get(1) - 45, 0.01);

        AccessibilityManager accessibility = activity.getSystemService(AccessibilityManager.class);
        // Accessibility is switched on so the ad announcements can be read back as sent events.
        shadowOf(accessibility).setEnabled(true);
        overlay.getAdsComponentListener().onAdsStarted(ad(0, 2));
        overlay.getAdsComponentListener().onAdsEnded();
        assertEquals(List.of("[Ad 1 of 2 started]", "[Ad 1 of 2 ended]"),
                shadowOf(accessibility).getSentAccessibilityEvents().stream().map(e -> e.getText().toString()).toList());
    }

    private static AdsInfo ad(double positionInStream, int adBreakTotal) {
        // An anonymous subclass, with only the stream position and break size set.
        AdsInfo ad = new AdsInfo() { };
        ad.positionInStream = positionInStream;
        ad.adBreakTotal = adBreakTotal;
        return ad;
    }

    @Test
    public void liveWithoutTimelineScrubsToWindowStartAndWithDvrSeeksToLive() {
        // Set before the first play, since the callback applies it only once.
        dvr = false;
        play("live.m3u8");
        assertFalse(bar.isEnabled());
        // Without DVR the bar is disabled and keeps a 0 to 100 range instead of the window length.
        assertEquals(100, bar.getMax());
        assertEquals(View.VISIBLE, live.getVisibility());
        live.performClick();
        idle(0);
        assertEquals(10, player.getCurrentStreamPosition());
        drag(50);
        idle(0);
        // Dragging, even to 50, moves to 0, the window start.
        assertEquals(0, player.getCurrentStreamPosition());
        assertEquals(List.of(5, 2), clicks);

        // DVR is turned on directly, since the callback won't apply dvr again to the existing
        // player.
        player.enableDVRfeatures(true);
        play("live.m3u8");
        // With DVR the bar spans the 40 s window.
        assertEquals(40, bar.getMax());
        assertEquals(Color.GRAY, live.getCurrentTextColor());
        live.performClick();
        idle(0);
        // The live label turns from gray to white once playback is at the live edge, the bar is
        // full at 40, and skip forward is disabled.
        assertEquals(Color.WHITE, live.getCurrentTextColor());
        assertEquals(40, bar.getProgress());
        assertFalse(ffwd.isEnabled());
    }

    @Test
    public void qualityPickerWithoutLevelsShowsNothing() throws Exception {
        // An audio-only DASH manifest with a single representation, so there are no video levels
        // to pick.
        write("audio.mpd", "<MPD type=\"static\" mediaPresentationDuration=\"PT60S\"><Period><AdaptationSet "
                + "mimeType=\"audio/mp4\"><Representation id=\"a\" bandwidth=\"128000\"/></AdaptationSet></Period></MPD>");
        play("audio.mpd");
        assertTrue(player.isPlaying());
        quality.performClick();
        overlay.setQualityLevel(1);
        overlay.showQualityPicker(true);
        // Neither the button, setQualityLevel(1) nor showQualityPicker(true) opens a dialog when
        // there are no levels.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
