/*
 * Exercises AMPConfigLoader and the Config singleton against a loopback HttpServer on a free port,
 * which answers with JSON for paths ending in .json and with XML for any other path. The singleton
 * is cleared before and after each test, so Config.getConfig() reflects only that test's load. URL
 * loads complete asynchronously, and awaitHeard pumps the main looper until the listener has been
 * called the expected number of times. A raw JSON string is heard at once without pumping. A last
 * test checks how JsEvaluator replaces #{...} expressions in a URL.
 */
package com.akamai.amp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.akamai.amp.config.js.JsEvaluator;
import com.akamai.amp.media.elements.MediaResource;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest {

    /**
     * Covers each plugin section; nielsendcr data carries an extra key "other" and a numeric
     * length 120, both checked after parsing.
     */
    static final String JSON = "{\"autoplay\":true,\"fullscreen\":{\"enabled\":false},"
            + "\"controls\":{\"mode\":\"auto\",\"admode\":\"none\"},\"feed\":{\"url\":\"http://127.0.0.1/feed.json\"},"
            + "\"params\":{\"channel\":\"news\"},"
            + "\"ima\":{\"enabled\":true,\"adTagUrl\":\"http://127.0.0.1/vast?c=news\"},"
            + "\"nielsendcr\":{\"data\":{\"appid\":\"P1\",\"sfcode\":\"dcr\",\"other\":\"x\"},"
            + "\"events\":{\"video\":{\"assetid\":\"A7\",\"length\":120},\"ad\":{\"type\":\"preroll\"}}},"
            + "\"comscorestreamsense\":{\"publisherId\":\"1234\",\"appName\":\"Evvi\",\"persistent\":{\"ns_site\":\"evvi\"}},"
            + "\"mediaanalytics\":{\"config\":\"http://127.0.0.1/beacon.xml\",\"dimensions\":{\"title\":\"Show\"}}}";

    /**
     * The controls element gives autoHide 3000, ima is disabled with a preroll tag, and
     * mediaanalytics has exactly two dimensions.
     */
    static final String XML = "<?xml version=\"1.0\"?><application><view id=\"player\">"
            + "<element id=\"controls\" autoHide=\"3000\"/></view>"
            + "<ima><enabled>false</enabled><preroll><adTagUrl>http://127.0.0.1/vast.xml</adTagUrl></preroll></ima>"
            + "<mediaanalytics><config>http://127.0.0.1/ma.xml</config><dimensions><show>News</show><eventName>Live</eventName>"
            + "</dimensions></mediaanalytics></application>";

    HttpServer server;
    /**
     * Counts listener calls; an AtomicInteger, so increments from any thread are seen by the
     * polling loop.
     */
    final AtomicInteger heard = new AtomicInteger();
    /**
     * Each callback to the loader's listener adds one to heard.
     */
    final AMPConfigLoader.ConfigLoaderListener listener = heard::incrementAndGet;

    @Before
    public void setUp() throws Exception {
        // Drops any Config left by an earlier test so assertions see only this test's load.
        Config.setInstance(null);
        // Port 0 lets the system pick a free port; url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path suffix chooses the body, so the query or rest of the path does not
            // matter.
            byte[] body = (exchange.getRequestURI().getPath().endsWith(".json") ? JSON : XML)
                    .getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as Content-Length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server without waiting for open exchanges.
        server.stop(0);
        Config.setInstance(null);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void awaitHeard(int count) throws InterruptedException {
        // At most 500 rounds of looper idling and 10 ms sleep, about 5 s of real time, leaving
        // early once the count is reached.
        for (int i = 0; i < 500 && heard.get() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Exact equality, so an extra callback fails as well as a missing one.
        assertEquals(count, heard.get());
    }

    @Test
    public void downloadsAndParsesJsonConfig() throws Exception {
        // True marks the first argument as a URL to download; the string test below passes raw
        // JSON with false.
        new AMPConfigLoader(listener).loadConfig(url("/config.json"), true);
        awaitHeard(1);

        Config config = Config.getConfig();
        assertTrue(config.configLoaded);
        assertTrue(config.isJsonFormat);
        assertTrue(config.autoplay);
        // fullscreen.enabled false in the JSON becomes fullScreen false.
        assertFalse(config.fullScreen);
        assertEquals("auto", config.controlsMode);
        assertEquals("http://127.0.0.1/feed.json", config.feedURL);
        assertTrue(config.imaData.getAdsEnabled());
        assertEquals("http://127.0.0.1/vast?c=news", config.imaData.getAdTagUrl());
        assertEquals("P1", config.nielsenData.getAppData().getValue("appid"));
        // Only known keys are kept in the app data: appid survives and other is dropped.
        assertNull(config.nielsenData.getAppData().getValue("other"));
        assertEquals("A7", config.nielsenData.getContentData().getValue("assetid"));
        // The number 120 comes back as the string "120".
        assertEquals("120", config.nielsenData.getContentData().getValue("length"));
        assertEquals("preroll", config.nielsenData.getAdData().getValue("type"));
        assertEquals("1234", config.streamsenseData.getStreamsenseData().getPublisherId());
        assertEquals("Evvi", config.streamsenseData.getStreamsenseData().getAppName());
        // Persistent labels come from the "persistent" object of the comscorestreamsense section.
        assertEquals("evvi", config.streamsenseData.getPersistentLabels().get("ns_site"));
        assertEquals("http://127.0.0.1/beacon.xml", config.mediaAnalyticsData.getMediaAnalyticsBeacon());
        assertEquals("Show", config.mediaAnalyticsData.getMediaAnalyticsDimensions().get("title"));
    }

    @Test
    public void downloadsAndParsesXmlConfig() throws Exception {
        // The .xml path makes the server answer with the XML body.
        new AMPConfigLoader(listener).loadConfig(url("/config.xml"), true);
        awaitHeard(1);

        Config config = Config.getConfig();
        assertTrue(config.configLoaded);
        assertFalse(config.imaData.getAdsEnabled());
        assertEquals("http://127.0.0.1/vast.xml", config.imaData.getAdTagUrl());
        assertEquals("http://127.0.0.1/ma.xml", config.mediaAnalyticsData.getMediaAnalyticsBeacon());
        assertEquals("News", config.mediaAnalyticsData.getMediaAnalyticsDimensions().get("show"));
        assertEquals("Live", config.mediaAnalyticsData.getMediaAnalyticsDimensions().get("eventName"));
        // Exactly two dimensions, so nothing beyond show and eventName is added.
        assertEquals(2, config.mediaAnalyticsData.getMediaAnalyticsDimensions().size());
        // autoHide 3000 sets both the show time and the auto-hide flag.
        assertEquals(3000, config._controlBarShowTime);
        assertTrue(config._autoHideControlBar);
    }

    @Test
    public void unreachableConfigIsHeardButNotParsed() throws Exception {
        int port;
        // Binding and closing a socket yields a port that nothing listens on, so the request below
        // fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new AMPConfigLoader(listener).loadConfig("http://127.0.0.1:" + port + "/config.json", true);
        // The listener is still called once when the download fails.
        awaitHeard(1);

        Config config = Config.getConfig();
        // Nothing is parsed: configLoaded stays false and configURL and imaData stay null.
        assertFalse(config.configLoaded);
        assertNull(config.configURL);
        assertNull(config.imaData);
    }

    @Test
    public void parsesJsonStringAndPluginTagsWithoutKeys() {
        // False makes the loader parse the string itself, so no network is used and the listener
        // is called before the next line.
        new AMPConfigLoader(listener).loadConfig("{\"ima\":{},\"nielsendcr\":{},\"mediaanalytics\":\"none\"}", false);

        assertEquals(1, heard.get());
        Config config = Config.getConfig();
        assertTrue(config.configLoaded);
        // An empty ima object gives ads enabled with no ad tag URL.
        assertTrue(config.imaData.getAdsEnabled());
        assertNull(config.imaData.getAdTagUrl());
        assertTrue(config.nielsenData.getAppData().getValues().isEmpty());
        assertTrue(config.nielsenData.getContentData().getValues().isEmpty());
        // A plain string for mediaanalytics still gives a data object, with a null beacon and no
        // dimensions.
        assertNull(config.mediaAnalyticsData.getMediaAnalyticsBeacon());
        assertTrue(config.mediaAnalyticsData.getMediaAnalyticsDimensions().isEmpty());
        // No comscorestreamsense key leaves streamsenseData null.
        assertNull(config.streamsenseData);
    }

    @Test
    public void evaluatesEachExpressionOfUrl() throws Exception {
        MediaResource media = new MediaResource("http://127.0.0.1/live.m3u8", "application/x-mpegURL");
        media.setTitle("Evening");
        media.setMetadata(new JSONObject("{\"akamai\":{\"genre\":\"news\"}}"));
        Application context = RuntimeEnvironment.getApplication();

        // Each #{...} is replaced on its own: title and metadata come from the media, app.name
        // from the context, an unknown media path becomes "-", player fields become fixed text,
        // and user.id is left as its own name.
        String url = JsEvaluator.evaluateVariable(context, media, "http://127.0.0.1/ad?t=#{media.title}&n=#{app.name}"
                + "&g=#{media.metadata.akamai.genre}&x=#{media.akamai.lic}&m=#{player.mode}&v=#{player.version}&u=#{user.id}");

        assertEquals("http://127.0.0.1/ad?t=Evening&n=evviVan&g=news&x=-&m=Android SDK"
                + "&v=Akamai Android SDK 9.10.1 player&u=user.id", url);
    }
}
