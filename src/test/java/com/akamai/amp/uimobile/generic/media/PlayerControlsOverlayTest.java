package com.akamai.amp.uimobile.generic.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.uimobile.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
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

// The overlay as the app's player view sets it up: controls of the inline layout's kind, managed by id, joined to a
// VideoPlayerContainer from onResourceReady, which plays. Streams are local files; the licence request is held.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerControlsOverlayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> clicks = new ArrayList<>();
    private boolean dvr = true;
    private Activity activity;
    private VideoPlayerContainer container;
    private PlayerControlsOverlay overlay;
    private VideoPlayerView player;
    private ImageButton play, mute, cc, full, rewind, ffwd, quality;
    private TextView position, duration, live;
    private CuePointSeekBar bar;
    private ThumbnailContainer thumbs;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        write("vod.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:1850\n#EXTINF:1850,\ns.ts\n#EXTINF:1850,\ns.ts\n#EXT-X-ENDLIST\n");
        write("live.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\ns.ts\n#EXTINF:10,\ns.ts\n#EXTINF:10,\ns.ts\n#EXTINF:10,\ns.ts\n");
        write("master.m3u8", "#EXTM3U\n" + variant(512000, 360) + variant(1024000, 540) + variant(2048000, 720));
        write("s.ts", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new VideoPlayerContainer(activity, null);
        overlay = new PlayerControlsOverlay(activity, null);
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(container);
        root.addView(overlay);
        activity.setContentView(root);

        play = add(new ImageButton(activity));
        position = add(new TextView(activity));
        duration = add(new TextView(activity));
        bar = add(new CuePointSeekBar(activity, null));
        live = add(new TextView(activity));
        mute = add(new ImageButton(activity));
        cc = add(new ImageButton(activity));
        full = add(new ImageButton(activity));
        rewind = add(new ImageButton(activity));
        ffwd = add(new ImageButton(activity));
        quality = add(new ImageButton(activity));
        thumbs = add(new ThumbnailContainer(activity, null));
        overlay.managePlayPause(play.getId());
        overlay.manageCurrentPosition(position.getId());
        overlay.manageVideoDuration(duration.getId());
        overlay.manageScrubbing(bar.getId(), live.getId());
        overlay.manageVolume(mute.getId(), android.R.drawable.ic_lock_silent_mode_off, android.R.drawable.ic_lock_silent_mode);
        overlay.manageClosedCaptions(cc.getId(), android.R.drawable.checkbox_on_background, android.R.drawable.checkbox_off_background);
        overlay.manageFullScreen(full.getId());
        overlay.manageReplayToPosition(rewind.getId(), 10);
        overlay.manageSkipToPosition(ffwd.getId(), 10);
        overlay.manageQualityLevels(quality.getId());
        overlay.manageThumbnails(thumbs.getId());
        overlay.addEventsListener(clicks::add);

        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onVideoPlayerCreated() {
            }

            public void onResourceReady(MediaResource mediaResource) {
                if (player == null) {
                    player = container.getVideoPlayer();
                    overlay.setVideoPlayerContainer(container);
                    player.enableDVRfeatures(dvr);
                    player.useContentTimeline(true);
                }
                player.play(mediaResource, 0);
            }

            public void onResourceError(ErrorType errorType, Exception e) {
            }
        });
        container.setApiKey("unknown-key");
    }

    @After
    public void tearDown() {
        AMPLicenseManager.flushLicense();
        AMPLicenseManager.licenseTypeSelected = AMPLicenseManager.LICENSE_TYPE.NONE;
    }

    private static String variant(int bandwidth, int height) {
        return "#EXT-X-STREAM-INF:BANDWIDTH=" + bandwidth + ",RESOLUTION=" + height * 16 / 9 + "x" + height + "\nvod.m3u8\n";
    }

    private <T extends View> T add(T view) {
        view.setId(View.generateViewId());
        overlay.addView(view);
        return view;
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes());
    }

    private void play(String name) {
        container.prepareResource(new File(folder.getRoot(), name).toURI().toString());
        idle(0);
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private void touch(int action, float x) {
        player.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, x, 0));
    }

    private void drag(int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void playPauseToggleAndReplayAfterTheEnd() {
        play("master.m3u8");
        assertEquals(R.mipmap.amp_pause, icon(play));
        play.performClick();
        assertTrue(player.isPaused());
        assertEquals(R.mipmap.amp_play, icon(play));
        assertEquals("Play", play.getContentDescription());
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.amp_pause, icon(play));
        assertEquals(List.of(5, 1, 0), clicks);

        player.seek(3698);
        idle(3);
        assertTrue(player.isFinished());
        assertEquals(R.mipmap.amp_replay, icon(play));
        assertEquals(View.INVISIBLE, ffwd.getVisibility());
        play.performClick();
        idle(0);
        assertEquals(List.of(8, 0), clicks.subList(3, 5));
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentStreamPosition());
        assertEquals(R.mipmap.amp_pause, icon(play));
    }
}
