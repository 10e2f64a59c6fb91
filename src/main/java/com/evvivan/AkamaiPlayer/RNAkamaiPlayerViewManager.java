/*
 * Connects the JavaScript component AkamaiPlayerView to the native RNAkamaiPlayerView. React
 * Native calls createViewInstance for each mounted component, then calls the annotated setters
 * whenever a prop value changes, and each setter passes the value straight to the view. The events
 * the view can send are declared as bubbling events. When the component is unmounted, the view's
 * player is torn down before the base class drops the view.
 */
package com.evvivan.AkamaiPlayer;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class RNAkamaiPlayerViewManager extends SimpleViewManager<RNAkamaiPlayerView> {

    /**
     * getName returns this name, and React Native uses it to match this manager to the component
     * named in JavaScript.
     */
    public static final String REACT_CLASS = "AkamaiPlayerView";
    private static final String LOG_TAG = "AMPv6";

    /**
     * Kept so that each new view receives the application-wide context next to its own themed
     * context.
     */
    private final ReactApplicationContext mAppContext;

    @Override
    public String getName() {
        // Logs at info level on every call.
        Log.i(LOG_TAG, "REACT_CLASS()");
        return REACT_CLASS;
    }

    public RNAkamaiPlayerViewManager(ReactApplicationContext reactContext) {
        mAppContext = reactContext;
    }

    @Override
    public RNAkamaiPlayerView createViewInstance(ThemedReactContext context) {
        Log.i(LOG_TAG, "createViewInstance()");
        // Every mounted component gets its own view. All of these views share the same application
        // context.
        return new RNAkamaiPlayerView(context, mAppContext);
    }

    //When this property has a different value in the JavaScript bundle, call this setter method:
    @ReactProp(name = "license")
    public void setLicense(RNAkamaiPlayerView view, String license) {
        view.setLicense(license);
    }

    @ReactProp(name = "src")
    public void setSrc(RNAkamaiPlayerView view, String src) {
        // String.valueOf turns a null src into the text "null", so a cleared prop is logged too.
        Log.i("AmpV6 src", String.valueOf(src));
        view.setSrc(src);
    }

    /**
     * When a string prop is removed in JavaScript, React Native calls its setter with null, and
     * the view receives that null.
     */
    @ReactProp(name = "thumbnail")
    public void setThumbnail(RNAkamaiPlayerView view, String thumbnail) {
        view.setThumbnail(thumbnail);
    }

    @ReactProp(name = "captionUrl")
    public void setCaptionUrl(RNAkamaiPlayerView view, String captionUrl) {
        view.setCaptionUrl(captionUrl);
    }

    @ReactProp(name = "prerollAdUrl")
    public void setPrerollAdUrl(RNAkamaiPlayerView view, String prerollAdUrl) {
        view.setPrerollAdUrl(prerollAdUrl);
    }

    /**
     * For boolean props, React Native passes false when the prop is removed in JavaScript.
     */
    @ReactProp(name = "dangerouslySetPlay")
    public void setDangerouslySetPlay(RNAkamaiPlayerView view, boolean dangerouslySetPlay) {
        view.setDangerouslySetPlay(dangerouslySetPlay);
    }

    /**
     * An int prop falls back to 0 when it is removed in JavaScript, so the view is then given a
     * start time of 0.
     */
    @ReactProp(name = "startTime")
    public void setstartTime(RNAkamaiPlayerView view, int startTime) {
        view.setstartTime(startTime);
    }

    @ReactProp(name = "isMutedInitial")
    public void setIsMutedInitial(RNAkamaiPlayerView view, boolean isMutedInitial) {
        view.setIsMutedInitial(isMutedInitial);
    }

    @ReactProp(name = "isCaptionOnInitial")
    public void setIsCaptionOnInitial(RNAkamaiPlayerView view, boolean isCaptionOnInitial){
        view.setIsCaptionOnInitial(isCaptionOnInitial);
    }

    @ReactProp(name = "isLive")
    public void setIsLive(RNAkamaiPlayerView view, boolean isLive){
        view.setIsLive(isLive);
    }

    @ReactProp(name = "layout")
    public void setLayout(RNAkamaiPlayerView view, String layout){
        view.setLayout(layout);
    }

    @ReactProp(name = "videoId")
    public void setVideoId(RNAkamaiPlayerView view, String videoId){
        view.setVideoId(videoId);
    }

    @ReactProp(name = "title")
    public void setTitle(RNAkamaiPlayerView view, String title){
        view.setTitle(title);
    }

    @ReactProp(name = "genre")
    public void setGenre(RNAkamaiPlayerView view, String genre){
        view.setGenre(genre);
    }

    /**
     * The five comscore props below are only forwarded; this manager neither checks nor stores
     * them.
     */
    @ReactProp(name = "comscoreAppName")
    public void setComscoreAppName(RNAkamaiPlayerView view, String comscoreAppName){
        view.setComscoreAppName(comscoreAppName);
    }

    @ReactProp(name = "comscorePublisherId")
    public void setComscorePublisherId(RNAkamaiPlayerView view, String comscorePublisherId){
        view.setComscorePublisherId(comscorePublisherId);
    }

    @ReactProp(name = "comscorePublisherSecret")
    public void setComscorePublisherSecret(RNAkamaiPlayerView view, String comscorePublisherSecret){
        view.setComscorePublisherSecret(comscorePublisherSecret);
    }

    @ReactProp(name = "comscoreDomain")
    public void setComscoreDomain(RNAkamaiPlayerView view, String comscoreDomain){
        view.setComscoreDomain(comscoreDomain);
    }

    @ReactProp(name = "comscoreStationTitle")
    public void setComscoreStationTitle(RNAkamaiPlayerView view, String comscoreStationTitle){
        view.setComscoreStationTitle(comscoreStationTitle);
    }

    /**
     * Map the events AkamaiPlayerView can emit to JS callbacks
     * allows functions event.nativeEvent callbacks inside of JS
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Each entry links a native event name to a JavaScript callback prop. For example, an
        // event sent as topTime reaches the component's onTime prop, and the other fourteen
        // entries pair up the same way. The "bubbled" registration means the event also travels up
        // to parent components' handlers of the same name.
        return MapBuilder.builder()
                .put("topTime",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onTime")
                        )
                )
                .put("topPlay",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPlay")
                        )
                )
                .put("topPause",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPause")
                        )
                )
                .put("topSeeked",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSeeked")
                        )
                )
                .put("topAdStarted",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onAdStarted")
                        )
                )
                .put("topAdSkipped",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onAdSkipped")
                        )
                )
                .put("topAdComplete",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onAdComplete")
                        )
                )
                .put("topAdError",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onAdError")
                        )
                )
                .put("topComplete",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onComplete")
                        )
                )
                .put("topPlayerError",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPlayerError")
                        )
                )
                .put("topFullscreenPress",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onFullscreenPress")
                        )
                )
                .put("topCCPress",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onCCPress")
                        )
                )
                .put("topMutePress",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onMutePress")
                        )
                )
                .put("topMiniPress",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onMiniPress")
                        )
                )
                .put("topSharePress",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSharePress")
                        )
                )
                .build()
        ;
    }

    /**
     * Builds a mutable HashMap from four key/value pairs, applied in order. A repeated key keeps
     * the later value, so CreateMap("a", 1, "a", 2, "b", 3, "c", 4) yields three entries with a
     * mapped to 2.
     */
    public static <K, V> Map<K, V> CreateMap(
            K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        Map<K, V> result = new HashMap<K, V>();
        result.put(k1, v1);
        result.put(k2, v2);
        result.put(k3, v3);
        result.put(k4, v4);
        return result;
    }

    /**
     * Runs when React Native removes the component. The player is destroyed first, and then the
     * base class finishes dropping the view.
     */
    @Override
    public void onDropViewInstance(@Nonnull RNAkamaiPlayerView view) {
        Log.i("AMP", "destroy drop view instance");
        view.destroyPlayer();
        super.onDropViewInstance(view);
    }
}
