/*
 * Runs AMPFeedLoader and StringHttpDownloader against a minimal HTTP/1.1 server that setUp starts
 * on an ephemeral loopback port and tearDown closes. The server thread handles one request per
 * connection, logs its User-Agent and Cookie, serves a generated feed for the two known JSON
 * paths, and always sets a sid cookie. load() starts a loader and pumps the main looper until its
 * callback has added one MediaResource to loaded. JUnit makes a new instance per test, so each
 * test has its own server and empty lists.
 */
package com.akamai.amp.media.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.akamai.amp.media.hls.httpdownloaders.StringHttpDownloader;
import com.akamai.amp.parser.feed.FeedParser;
import com.akamai.amp.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AMPFeedLoaderTest {

    /**
     * Builds a feed with one media-content entry per type; a type ending in mp4 gets URL v.mp4 and
     * any other gets v.m3u8, so feed("video/mp4", "application/x-mpegURL") lists v.mp4 then
     * v.m3u8.
     */
    static String feed(String... types) {
        StringBuilder contents = new StringBuilder();
        for (String type : types) {
            contents.append(contents.length() > 0 ? "," : "").append("{\"@attributes\":{\"type\":\"").append(type)
                    .append("\",\"url\":\"http://127.0.0.1/v.").append(type.endsWith("mp4") ? "mp4" : "m3u8").append("\"}}");
        }
        return "{\"channel\":{\"item\":{\"guid\":\"g-1\",\"description\":\"Evening news\",\"category\":\"news\","
                + "\"akamai\":{\"lic\":\"L\"},\"media-group\":{\"media-title\":\"Evening\",\"media-content\":["
                + contents + "]}}}}";
    }

    // A raw HTTP/1.1 server: com.sun.net.httpserver would send the header as "Set-cookie"
    final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    /**
     * Written by the server thread and read by the test, so additions lock the list; each entry is
     * agent|cookie, with null for a header that was not sent.
     */
    final List<String> requestHeaders = new ArrayList<>();
    final List<MediaResource> loaded = new ArrayList<>();

    /**
     * Declared so that the server field's initializer, which can throw IOException, is allowed.
     */
    public AMPFeedLoaderTest() throws IOException {
    }

    @Before
    public void setUp() {
        // the player installs a JVM-wide cookie manager; start without cookies from other tests
        java.net.CookieHandler.setDefault(null);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // A request line reads like GET /mp4.json HTTP/1.1, so the second
                    // space-separated token is the path.
                    String path = in.readLine().split(" ")[1];
                    String agent = null, cookie = null;
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // 12 and 8 are the lengths of the "User-Agent: " and "Cookie: " prefixes,
                        // leaving only the header values.
                        if (line.startsWith("User-Agent: ")) agent = line.substring(12);
                        if (line.startsWith("Cookie: ")) cookie = line.substring(8);
                    }
                    synchronized (requestHeaders) {
                        requestHeaders.add(agent + "|" + cookie);
                    }
                    byte[] body = (path.equals("/both.json") ? feed("video/mp4", "application/x-mpegURL")
                            : path.equals("/mp4.json") ? feed("video/mp4", "video/mp4") : "missing").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    // The status depends only on the .json suffix, so /other.json gets 200 with
                    // the non-feed body "missing", while /gone gets 404.
                    out.write(((path.endsWith(".json") ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                            + "\r\nSet-Cookie: sid=abc; Path=/\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                } catch (IOException | RuntimeException ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() throws IOException {
        // Closing the socket makes the blocked accept throw; the exception is swallowed and the
        // isClosed check ends the server loop.
        server.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    private MediaResource load(String url) throws InterruptedException {
        int count = loaded.size();
        new AMPFeedLoader(loaded::add).execute(url);
        // Waits at most 500 rounds of 10 ms, about 5 s, running main-looper tasks each round so
        // work the loader posts to the main thread can run.
        for (int i = 0; i < 500 && loaded.size() == count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(count + 1, loaded.size());
        return loaded.get(count);
    }

    @Test
    public void loadsFeedIntoMediaResource() throws Exception {
        MediaResource resource = load(url("/both.json"));
        // With both an MP4 and an HLS entry in the feed, the HLS URL is the one chosen.
        assertEquals("http://127.0.0.1/v.m3u8", resource.getUrl());
        assertEquals("g-1", resource.getGuid());
        assertEquals("Evening", resource.getTitle());
        assertEquals("Evening news", resource.getDescription());
        assertEquals("news", resource.getCategory());
        assertEquals("L", resource.getMetadata().getJSONObject("akamai").getString("lic"));
        assertEquals("L", FeedParser.getStringPropertyByPath("media.metadata.akamai.lic", resource));
        // Paths that do not resolve give "-" rather than null or an exception.
        assertEquals("-", FeedParser.getStringPropertyByPath("media.akamai.key", resource));
        assertEquals("-", FeedParser.getStringPropertyByPath("media.other.lic", resource));

        assertEquals("http://127.0.0.1/v.mp4", load(url("/mp4.json")).getUrl());
    }

    @Test
    public void feedThatCannotBeLoadedGivesResourceWithoutUrl() throws Exception {
        assertNull(load(url("/gone")).getUrl());
        // The port becomes x followed by digits, so the URL cannot be used at all.
        assertNull(load(url("/feed.json").replace("127.0.0.1:", "127.0.0.1:x")).getUrl());
        assertNull(load(url("/other.json")).getUrl());
    }

    @Test
    public void downloaderSendsUserAgentAndKeepsCookiesAndResponseCode() {
        StringHttpDownloader downloader = new StringHttpDownloader();
        // The returned text is the body followed by a newline.
        assertEquals(feed("video/mp4", "video/mp4") + "\n", downloader.loadFile(url("/mp4.json"), null, true));
        assertEquals(200, downloader.getLastHttpResponseCode());
        Hashtable<String, String> cookies = downloader.getCookies();
        assertEquals("abc", cookies.get("sid"));

        // Hands the stored sid cookie back so the next request carries it, as the second
        // requestHeaders entry shows.
        downloader.setCookies(cookies);
        // A 404 gives null, while getLastHttpResponseCode still reports the status.
        assertNull(downloader.loadFile(url("/gone"), null, false));
        assertEquals(404, downloader.getLastHttpResponseCode());
        // The first request carries no cookie because this downloader had none yet and no default
        // handler held one.
        assertEquals(Utils.getDefaultUserAgent() + "|null", requestHeaders.get(0));
        assertEquals(Utils.getDefaultUserAgent() + "|sid=abc", requestHeaders.get(1));
    }
}
