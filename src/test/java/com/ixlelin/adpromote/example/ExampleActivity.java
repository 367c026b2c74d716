/*
 * Shows how an app wires the library. onCreate sets an AppCompat theme, lays out the three slot
 * layouts in a column and starts a ConnectionPromote fetch with this activity as listener. On
 * success a new PromoteManager fills the banner and both native slots, starts the pop-up unit and
 * builds the interstitial with the show flag set. On failure the message appears as a long toast.
 * PromoteManagerTest uses slots too, so its tests run on the same view tree.
 */
package com.ixlelin.adpromote.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelin.adpromote.Helper.ConnectionPromote;
import com.ixlelin.adpromote.Interfaces.OnConnectionPromoteListener;
import com.ixlelin.adpromote.Models.BannerModel;
import com.ixlelin.adpromote.Models.InterstitialModel;
import com.ixlelin.adpromote.Models.NativeModel;
import com.ixlelin.adpromote.Models.PopModel;
import com.ixlelin.adpromote.PromoteManager;
import com.ixlelin.adpromote.R;

import java.util.List;

/**
 * An app's activity: it includes the library's slots, fetches the promotion document at the
 * link in the system property promote.link and hands the lists to PromoteManager.
 */
public class ExampleActivity extends AppCompatActivity implements OnConnectionPromoteListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the AppCompat base class starts with an AppCompat theme.
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        setContentView(slots(this));
        // The link comes from the promote.link property, with a local server as the default.
        new ConnectionPromote(this, System.getProperty("promote.link", "http://127.0.0.1:8000/promote.json")).setOnConnectionListener(this);
    }

    /** The library's banner, native and native exit slots, one under the other. */
    public static LinearLayout slots(Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int layout : new int[]{R.layout.house_ad_banner, R.layout.house_ad_native, R.layout.house_ad_native_exit})
            activity.getLayoutInflater().inflate(layout, content);
        return content;
    }

    @Override
    public void onConnectionSuccessful(List<BannerModel> bannerModels, List<InterstitialModel> interstitialModels, List<NativeModel> nativeModels, List<PopModel> popModels) {
        PromoteManager promoteManager = new PromoteManager(this);
        promoteManager.buildBannerHouse(bannerModels);
        promoteManager.buildNativeHouse(nativeModels);
        // The same native list feeds both the native slot and the exit slot.
        promoteManager.buildNativeHouseExit(nativeModels);
        promoteManager.buildPopAdHouse(popModels);
        promoteManager.buildInterstitialHouse(interstitialModels, true);
    }

    @Override
    public void onConnectionFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
