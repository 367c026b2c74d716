/*
 * Checks under Robolectric that the library's banner layout inflates in a plain activity and that
 * building the banner unit from a null list hides its body.
 */
package com.ixlelin.adpromote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void bannerSlotFromTheLibraryLayoutHidesForNoList() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The theme is set before setContentView so the layout inflates against an AppCompat
        // theme.
        activity.setTheme(R.style.Theme_AppCompat_Light);
        activity.setContentView(R.layout.house_ad_banner);
        new PromoteManager(activity).buildBannerHouse(null);
        assertEquals(View.GONE, activity.findViewById(R.id.bannerHouseBody).getVisibility());
    }
}
