/*
 * Starts ExampleActivity, whose fetch goes to the promote.link address, and polls the main looper
 * for up to thirty seconds. The wait stops early once a toast appears or at least two dialogs have
 * been shown. After a further second it prints either the failure or, for each unit, whether it
 * shows, its call-to-action text and whether its info icon is visible, reported as the image being
 * loaded. Dialogs are told apart by whether the interstitial's text view exists in them.
 */
package com.ixlelin.adpromote.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlelin.adpromote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs ExampleActivity under Robolectric and prints what each ad unit shows:
 * mvn -B -q test -Dtest=ExampleLauncher -Dpromote.link=http://127.0.0.1:8000/promote.json
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws InterruptedException {
        View content = Robolectric.buildActivity(ExampleActivity.class).setup().get().findViewById(android.R.id.content);
        // A toast means the fetch failed, and two dialogs mean the pop-up and the interstitial
        // have both appeared; the loop gives up after thirty seconds either way.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getShownDialogs().size() >= 2) break;
        }
        // The extra second and idle let late image callbacks finish before anything is read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("fetch failed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        print("banner", content, R.id.bannerHouseBody, R.id.bannerCtaText, R.id.ad_info);
        print("native", content, R.id.nativeHouseBody, R.id.nativeCtaCtaText, R.id.ad_native_info);
        print("native exit", content, R.id.nativeHouseBodyExit, R.id.nativeCtaCtaText_exit, R.id.ad_info_exit);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Closed dialogs stay in the shown list, so they are skipped.
            if (!dialog.isShowing()) continue;
            View root = dialog.getWindow().getDecorView();
            boolean interstitial = root.findViewById(R.id.interstitialCtaText) != null;
            // Dialogs have no body view to check, so 0 makes print report them as showing.
            print(interstitial ? "interstitial dialog" : "pop-up dialog", root, 0, interstitial ? R.id.interstitialCtaText : R.id.popupCtaCtaText, R.id.ad_info);
        }
    }

    private static void print(String unit, View root, int body, int cta, int info) {
        // A unit shows when it has no body to check or its body is visible.
        boolean shows = body == 0 || root.findViewById(body).getVisibility() == View.VISIBLE;
        System.out.println(unit + ": " + (shows ? "shows" : "hidden") + ", call to action \""
                + ((TextView) root.findViewById(cta)).getText() + "\", image "
                + (root.findViewById(info).getVisibility() == View.VISIBLE ? "loaded" : "not loaded"));
    }
}
