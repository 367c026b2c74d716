/*
 * Drives PromoteManager inside a Robolectric activity whose content is ExampleActivity.slots, with
 * ad images served by StubServer. Each test builds units from hand-made models and waits with
 * StubServer.idleUntil for image loads posted back to the main looper. It then taps views and
 * inspects the started intent, toasts and dialogs through Robolectric shadows. counterAdServing is
 * static and shared by every manager, so setUp zeroes it before each test, and Glide is torn down
 * afterwards so image requests do not carry over. Interstitial messages reach the closed list
 * through the listener registered in setUp.
 */
package com.ixlelin.adpromote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlelin.adpromote.Models.BannerModel;
import com.ixlelin.adpromote.Models.InterstitialModel;
import com.ixlelin.adpromote.Models.NativeModel;
import com.ixlelin.adpromote.Models.PopModel;
import com.ixlelin.adpromote.example.ExampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromoteManagerTest {

    private StubServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private PromoteManager manager;
    /**
     * Collects every message the interstitial listener reports, in order, for the whole test.
     */
    private final List<String> closed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // The static counter outlives a test in the same JVM; without this reset the interval
        // counting in the interstitial test would start from whatever earlier tests left.
        PromoteManager.counterAdServing = 0;
        // setup drives the activity through create, start and resume, so dialogs can be shown and
        // the controller can destroy it later.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        activity.setTheme(R.style.Theme_AppCompat_Light);
        activity.setContentView(ExampleActivity.slots(activity));
        manager = new PromoteManager(activity);
        manager.setOnInterstitialPromoteListener(closed::add);
    }

    @After
    public void tearDown() {
        server.close();
        Glide.tearDown();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call checks the activity
     * started by the latest tap: a view intent for the link with FLAG_ACTIVITY_NEW_TASK set.
     */
    private void assertOpens(String link) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bannerAndNativesFillAndOpenTheirLinkOnATap() throws Exception {
        // The last argument of each model is its refresh time; with a single ad per unit no redraw
        // is expected here.
        manager.buildBannerHouse(Collections.singletonList(new BannerModel("Install", "#FFFFFF", "#1565C0", "#E3F2FD", server.url("banner1.png"), "https://example.org/banner", 0)));
        manager.buildNativeHouse(Collections.singletonList(new NativeModel("Get it", "#FFFFFF", "#C62828", server.url("native1.png"), "https://example.org/native", 0)));
        manager.buildNativeHouseExit(Collections.singletonList(new NativeModel("Try it", "#000000", "#80DEEA", server.url("native2.png"), "https://example.org/exit", 0)));
        // The wait ends once the banner's adSpace placeholder is gone and both native info icons
        // are visible, which this test treats as all three images loaded.
        StubServer.idleUntil(() -> view(R.id.adSpace).getVisibility() == View.GONE
                && view(R.id.ad_native_info).getVisibility() == View.VISIBLE && view(R.id.ad_info_exit).getVisibility() == View.VISIBLE);

        assertEquals("Install", text(view(R.id.bannerCta), R.id.bannerCtaText));
        assertEquals(View.VISIBLE, view(R.id.bannerCta).getVisibility());
        // "#E3F2FD" parsed with full alpha gives 0xFFE3F2FD.
        assertEquals(0xFFE3F2FD, ((ColorDrawable) view(R.id.banner_action_area).getBackground()).getColor());
        view(R.id.banner_action_area).performClick();
        assertOpens("https://example.org/banner");
        assertEquals("Get it", text(view(R.id.nativeCta), R.id.nativeCtaCtaText));
        view(R.id.nativeCta).performClick();
        assertOpens("https://example.org/native");
        assertEquals("Try it", text(view(R.id.nativeCta_exit), R.id.nativeCtaCtaText_exit));
        view(R.id.nativeCta_exit).performClick();
        assertOpens("https://example.org/exit");
    }

    @Test
    public void adInfoDialogOpensAndCloses() throws Exception {
        manager.buildBannerHouse(Collections.singletonList(new BannerModel("Install", "#FFFFFF", "#1565C0", "#E3F2FD", server.url("banner1.png"), "https://example.org/banner", 0)));
        StubServer.idleUntil(() -> view(R.id.ad_info).getVisibility() == View.VISIBLE);
        view(R.id.ad_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.closeInfo).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void emptyLinkToastsFailedImageSaysSoBadAreaColorIsSkippedAndEmptyListsHide() throws Exception {
        // Empty colors and link, and an image with no file under stubs, so the load fails and
        // adSpace shows the failure text.
        manager.buildBannerHouse(Collections.singletonList(new BannerModel("Install", "", "", "", server.url("missing.png"), "", 0)));
        StubServer.idleUntil(() -> text(view(R.id.bannerHouseBody), R.id.adSpace).equals("Failed to get ad."));
        // With an empty action link a tap gives a toast instead of starting an activity.
        view(R.id.banner_action_area).performClick();
        assertEquals("Action not available for now!", ShadowToast.getTextOfLatestToast());
        // An area color that cannot be parsed is skipped rather than stopping the build: the image
        // still loads and the call to action shows.
        manager.buildBannerHouse(Collections.singletonList(new BannerModel("Install", "", "", "not a color", server.url("banner1.png"), "", 0)));
        StubServer.idleUntil(() -> view(R.id.adSpace).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(R.id.bannerCta).getVisibility());

        // Empty lists hide the native bodies at once; no looper wait is needed before the checks.
        manager.buildNativeHouse(Collections.emptyList());
        manager.buildNativeHouseExit(Collections.emptyList());
        assertEquals(View.GONE, view(R.id.nativeHouseBody).getVisibility());
        assertEquals(View.GONE, view(R.id.nativeHouseBodyExit).getVisibility());
    }

    @Test
    public void twoOrMoreAdsAreRedrawnEveryRefreshTimeUntilTheActivityIsDestroyed() throws Exception {
        // Two ads per unit, each with a refresh time of 1, so every unit keeps redrawing.
        manager.buildBannerHouse(Arrays.asList(new BannerModel("Install", "", "", "", server.url("banner1.png"), "", 1), new BannerModel("Open", "", "", "", server.url("banner2.png"), "", 1)));
        List<NativeModel> natives = Arrays.asList(new NativeModel("Get it", "", "", server.url("native1.png"), "", 1), new NativeModel("Try it", "", "", server.url("native2.png"), "", 1));
        manager.buildNativeHouse(natives);
        manager.buildNativeHouseExit(natives);
        int[] texts = {R.id.bannerCtaText, R.id.nativeCtaCtaText, R.id.nativeCtaCtaText_exit};
        // Blanking a text and waiting for it to be filled again proves one redraw; two rounds for
        // each unit prove that the redraws repeat.
        for (int round = 0; round < 2; round++) {
            for (int id : texts) {
                StubServer.idleUntil(() -> ((TextView) view(id)).length() > 0);
                ((TextView) view(id)).setText("");
            }
        }
        // After destroy, the first sleep lets any redraw already scheduled run; the texts are then
        // blanked, and after another refresh period they must stay empty, so no redraw follows
        // destruction.
        controller.destroy();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : texts) ((TextView) view(id)).setText("");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : texts) assertEquals(0, ((TextView) view(id)).length());
    }

    /**
     * The latest dialog is read right after the build, so the dialog must be created during that
     * call; the wait then lasts until its close container appears.
     */
    private Dialog showInterstitial(List<InterstitialModel> list, boolean now) throws InterruptedException {
        manager.buildInterstitialHouse(list, now);
        Dialog dialog = ShadowDialog.getLatestDialog();
        StubServer.idleUntil(() -> dialog.findViewById(R.id.ctaClose).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void interstitialShowsOnItsIntervalCountsDownThePickedAdAndReportsCloseAndCallToAction() throws Exception {
        // The last argument is the click interval of 2, and the one before it is the closer-after
        // time of 0.
        List<InterstitialModel> everySecond = Collections.singletonList(new InterstitialModel("Play now", "#FFFFFF", "#2E7D32", "#E8F5E9", server.url("interstitial1.png"), "https://example.org/play", 0, 2));
        // The counter starts at 0, so this first call raises it to 1, reports it and shows no
        // dialog; the next call reaches the interval of 2 and shows.
        manager.buildInterstitialHouse(everySecond, true);
        assertEquals("showing interstitial after 2 clicks. >> current counter : 1", closed.get(0));
        assertEquals(null, ShadowDialog.getLatestDialog());
        Dialog dialog = showInterstitial(everySecond, true);
        assertTrue(dialog.isShowing());
        // Tapping the call to action opens the link, dismisses the dialog and reports the close.
        dialog.findViewById(R.id.interstitialCta).performClick();
        assertOpens("https://example.org/play");
        assertFalse(dialog.isShowing());
        assertEquals("interstitial closed.", closed.get(1));

        // Both intervals are 0, so every call shows; one ad waits 3 before it can be closed and
        // the other can close at once. The loop runs until both titles have been seen, since the
        // test cannot choose which ad is picked.
        List<InterstitialModel> two = Arrays.asList(new InterstitialModel("Wait", "", "", "", server.url("interstitial1.png"), "", 3, 0),
                new InterstitialModel("No wait", "", "", "", server.url("interstitial2.png"), "", 0, 0));
        for (List<String> seen = new ArrayList<>(); seen.size() < 2; ) {
            dialog = showInterstitial(two, true);
            String title = text(dialog.getWindow().getDecorView(), R.id.interstitialCtaText);
            if (!seen.contains(title)) seen.add(title);
            View close = dialog.findViewById(R.id.ad_close);
            View counter = dialog.findViewById(R.id.ad_counter);
            // For the waiting ad the close icon is hidden, the counter shows and the container
            // cannot be clicked until three seconds of delayed posts have run.
            if (title.equals("Wait")) {
                assertEquals(View.GONE, close.getVisibility());
                assertEquals(View.VISIBLE, counter.getVisibility());
                assertFalse(dialog.findViewById(R.id.ctaClose).isClickable());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
            assertEquals(View.VISIBLE, close.getVisibility());
            assertEquals(View.GONE, counter.getVisibility());
            assertTrue(dialog.findViewById(R.id.ctaClose).isClickable());
            dialog.findViewById(R.id.ctaClose).performClick();
            assertFalse(dialog.isShowing());
            assertEquals("interstitial closed.", closed.get(closed.size() - 1));
        }

        // With the show flag false the build opens no dialog, so the latest is still the one just
        // closed; showInterstitialPromote then shows a new one.
        manager.buildInterstitialHouse(two, false);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        manager.showInterstitialPromote();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A manager that was never built reports a failure through the listener when asked to
        // show.
        PromoteManager unbuilt = new PromoteManager(activity);
        unbuilt.setOnInterstitialPromoteListener(closed::add);
        unbuilt.showInterstitialPromote();
        assertEquals("failed to show interstitial.", closed.get(closed.size() - 1));
    }

    @Test
    public void popUpShowsAfterItsDelayAndAgainAfterClose() throws Exception {
        // The last argument is the pop delay, here 1.
        List<PopModel> pops = Collections.singletonList(new PopModel("Claim", "#FFFFFF", "#EF6C00", server.url("pop1.png"), "https://example.org/pop", 1));
        manager.buildPopAdHouse(pops);
        StubServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("Claim", text(first.getWindow().getDecorView(), R.id.popupCtaCtaText));
        // The test waits for the info icon, which it treats as the image having loaded, before
        // closing.
        StubServer.idleUntil(() -> first.findViewById(R.id.ad_info).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.ctaClose).performClick();
        assertFalse(first.isShowing());
        // Closing reschedules the pop-up, so a new dialog appears after the delay.
        StubServer.idleUntil(() -> ShadowDialog.getLatestDialog() != first);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());

        // After the second pop-up is closed and destroyPopAdHouse is called, waiting past the
        // delay brings no new dialog, so destroying the unit stops the rescheduling.
        second.findViewById(R.id.ctaClose).performClick();
        manager.destroyPopAdHouse();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, ShadowDialog.getLatestDialog());
    }
}
