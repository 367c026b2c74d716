/*
 * Exercises ConnectionPromote against a local StubServer. Each test calls fetch, which registers a
 * listener that stores either the four lists or the failure message, then runs the main looper
 * until one of them arrives. The tests check that every section parses, and that a successful
 * fetch writes ConnectionHelper.json in the files directory. They also check that a later server
 * error, or a network whose only transport is ethernet, falls back to that cache. Malformed
 * replies, an incomplete document and a bad link must each end in onConnectionFailed with a
 * message naming the cause.
 */
package com.ixlelin.adpromote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.ixlelin.adpromote.Helper.ConnectionPromote;
import com.ixlelin.adpromote.Interfaces.OnConnectionPromoteListener;
import com.ixlelin.adpromote.Models.BannerModel;
import com.ixlelin.adpromote.Models.InterstitialModel;
import com.ixlelin.adpromote.Models.NativeModel;
import com.ixlelin.adpromote.Models.PopModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionPromoteTest {

    private StubServer server;
    private Activity activity;
    /**
     * Written only by the listener callbacks; each fetch reads them after the wait below ends.
     */
    private List<BannerModel> banners;
    private List<InterstitialModel> interstitials;
    private List<NativeModel> natives;
    private List<PopModel> pops;
    private String failure;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void fetch(String link) throws InterruptedException {
        // Only banners and failure are cleared, because the wait watches just those two; on
        // success the other lists are replaced together with banners.
        banners = null;
        failure = null;
        new ConnectionPromote(activity, link).setOnConnectionListener(new OnConnectionPromoteListener() {
            @Override
            public void onConnectionSuccessful(List<BannerModel> bannerModels, List<InterstitialModel> interstitialModels, List<NativeModel> nativeModels, List<PopModel> popModels) {
                banners = bannerModels;
                interstitials = interstitialModels;
                natives = nativeModels;
                pops = popModels;
            }

            @Override
            public void onConnectionFailed(String message) {
                failure = message;
            }
        });
        // The callbacks come from work posted to the main looper, so the wait idles that looper
        // instead of only sleeping, and fails after StubServer's ten-second limit.
        StubServer.idleUntil(() -> banners != null || failure != null);
    }

    @Test
    public void fetchGivesEverySectionAndWritesTheCache() throws Exception {
        fetch(server.url("promote.json"));
        assertEquals(null, failure);
        assertEquals(2, banners.size());
        BannerModel banner = banners.get(1);
        assertEquals("Open", banner.getActionTitle());
        assertEquals("#000000", banner.getActionTitleColor());
        assertEquals("#FFCA28", banner.getActionBackgroundColor());
        assertEquals("#FFF8E1", banner.getActionAreaColor());
        // The preview is the address as written in the stub file, so it does not follow the stub
        // server's port.
        assertEquals("http://127.0.0.1:8000/banner2.png", banner.getPreview());
        assertEquals("https://example.org/banner-two", banner.getActionUrl());
        assertEquals(30, banner.getRefreshTime());
        assertEquals(5, interstitials.get(0).getCloserAfterTime());
        assertEquals(0, interstitials.get(1).getCloserAfterTime());
        assertEquals("https://example.org/interstitial-two", interstitials.get(1).getActionUrl());
        assertEquals(0, interstitials.get(1).getAdIntervalClick());
        assertEquals("Try it", natives.get(1).getActionTitle());
        assertEquals(45, natives.get(1).getRefreshTime());
        assertEquals("See offer", pops.get(1).getActionTitle());
        assertEquals(3, pops.get(1).getPopTime());
        // A success writes this cache file; the next test's first fetch relies on the same write
        // to have a copy to fall back to.
        assertTrue(new File(activity.getFilesDir(), "ConnectionHelper.json").exists());

        // With showAdUnit turned off in popAdSetting the pop list comes back empty, while the
        // banners are still delivered.
        JSONObject document = new JSONObject(StubServer.stub("promote.json"));
        document.getJSONObject("popAdSetting").put("showAdUnit", false);
        // A non-null body makes the stub serve this string for every path instead of reading the
        // stubs directory.
        server.body = document.toString();
        fetch(server.url("promote.json"));
        assertEquals(2, banners.size());
        assertTrue(pops.isEmpty());
    }

    @Test
    public void non200ReplyAndNoNetworkServeTheCache() throws Exception {
        // The first fetch fills the cache; the second gets a 500 with a body that is not JSON, yet
        // the first banner title matches the cached document, so the cache was served instead of a
        // failure.
        fetch(server.url("promote.json"));
        server.body = "not the document";
        server.status = 500;
        fetch(server.url("promote.json"));
        assertEquals("Install", banners.get(0).getActionTitle());

        // Status goes back to 200 so that only the network state decides the outcome; with
        // ethernet as the sole transport the banners still come from the cache.
        server.status = 200;
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities ethernet = ShadowNetworkCapabilities.newInstance();
        shadowOf(ethernet).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ethernet);
        fetch(server.url("promote.json"));
        assertEquals("Install", banners.get(0).getActionTitle());
    }

    @Test
    public void badRepliesAndLinksEndInOnConnectionFailed() throws Exception {
        // The failure text is the JSON parser's end-of-input error, so an empty 404 body still
        // reaches parsing rather than failing on its status.
        server.status = 404;
        server.body = "";
        fetch(server.url("promote.json"));
        assertTrue(failure, failure.contains("End of input"));

        server.status = 200;
        // A 200 reply holding HTML fails in parsing, and the message quotes the text that could
        // not be read.
        server.body = "<html>not json</html>";
        fetch(server.url("promote.json"));
        assertTrue(failure, failure.contains("<html>"));

        JSONObject document = new JSONObject(StubServer.stub("promote.json"));
        // Removing one section makes the whole document fail, instead of delivering the other
        // sections.
        document.remove("nativeSetting");
        server.body = document.toString();
        fetch(server.url("promote.json"));
        assertTrue(failure, failure.contains("nativeSetting"));

        // A string with no protocol cannot become a URL, so the failure comes before any request,
        // and the message carries the exception's class name.
        fetch("not a link");
        assertTrue(failure, failure.contains("MalformedURLException"));
    }
}
