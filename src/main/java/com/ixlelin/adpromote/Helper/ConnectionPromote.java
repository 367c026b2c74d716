/*
 * Loads an ad configuration as JSON and turns it into banner, interstitial, native and pop models
 * for a listener. The constructor starts a background thread that downloads from adLink when a
 * cellular or Wi-Fi network is active, saving each HTTP 200 body to a private cache file, and
 * otherwise reads that cache. The text is handed to the UI thread and parsed there. Error text or
 * an empty result is not a JSON object, so it reaches onConnectionFailed. The listener is read
 * only during that parse, so it must be set before the posted parse runs.
 */
package com.ixlelin.adpromote.Helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.ixlelin.adpromote.Interfaces.OnConnectionPromoteListener;
import com.ixlelin.adpromote.Models.BannerModel;
import com.ixlelin.adpromote.Models.InterstitialModel;
import com.ixlelin.adpromote.Models.NativeModel;
import com.ixlelin.adpromote.Models.PopModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionPromote {

    //Tag name
    protected String TAG = "ConnectionHelper";

    //Variable
    private final Activity activity;
    private final String adLink;
    private URL url;
    /**
     * Single name for the cache file. doInBackgroundTask reads it under getFilesDir and
     * writeJsonToFile writes it through openFileOutput, and both resolve to the same app files
     * directory.
     */
    private final String ConnectionCache = "ConnectionHelper.json";
    /**
     * Only readPromoteAd fills the four lists, and the listener receives these same instances.
     * Parsing only appends, and only the constructor starts the thread, so one instance runs one
     * parse.
     */
    private final List<BannerModel> bannerModels = new ArrayList<>();
    private final List<InterstitialModel> interstitialModels = new ArrayList<>();
    private final List<NativeModel> nativeModels = new ArrayList<>();
    private final List<PopModel> popModels = new ArrayList<>();

    private OnConnectionPromoteListener onConnectionPromoteListener;

    public ConnectionPromote(Activity activity, String adLink) {
        this.activity = activity;
        this.adLink = adLink;
        setThreadConnection();
    }

    //Background Task
    private void setThreadConnection(){
        // File and network work runs on this plain thread; runOnUiThread moves parsing and both
        // listener callbacks onto the UI thread.
        new Thread(() -> {
            String json = doInBackgroundTask();
            activity.runOnUiThread(() -> readPromoteAd(json));
        }).start();
    }

    //Read JsonObject
    protected void readPromoteAd(String json) {
        // All four section objects and their flag and timing keys are required even when a section
        // is switched off. A missing key or wrong type throws, which skips onConnectionSuccessful
        // and leaves any lists already filled by earlier sections as they are.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);

            //Banner setting
            JSONObject bannerSetting = jsonObject.getJSONObject(JsonInfo.BannerSetting);
            boolean showAdUnit = bannerSetting.getBoolean(JsonInfo.ShowAdUnit);
            // The section-level refresh value is copied into every banner model, so all banners
            // from one response share it.
            int refreshTime = bannerSetting.getInt(JsonInfo.RefreshAdTime);
            // With showAdUnit false the adUnit array is never read and the banner list stays
            // empty, but the other sections are still parsed and success is still reported.
            if (showAdUnit) {
                JSONArray adLists = bannerSetting.getJSONArray(JsonInfo.AdUnit);
                for (int i = 0; i < adLists.length(); i++) {
                    JSONObject object = adLists.getJSONObject(i);
                    String actionTitle = object.getString(JsonInfo.ActionTitle);
                    String actionTitleColor = object.getString(JsonInfo.ActionTitleColor);
                    String actionBackgroundColor = object.getString(JsonInfo.ActionBackgroundColor);
                    String actionAreaColor = object.getString(JsonInfo.ActionAreaColor);
                    String preview = object.getString(JsonInfo.Preview);
                    String actionUrl = object.getString(JsonInfo.ActionUrl);
                    BannerModel bannerModel = new BannerModel(actionTitle, actionTitleColor, actionBackgroundColor, actionAreaColor, preview, actionUrl, refreshTime);
                    bannerModels.add(bannerModel);
                }
            }

            //Interstitial setting
            JSONObject interstitialSetting = jsonObject.getJSONObject(JsonInfo.InterstitialSetting);
            boolean showInterstitialAdUnit = interstitialSetting.getBoolean(JsonInfo.ShowAdUnit);
            // intervalAdClick comes from the section and is shared by all interstitials, while
            // closerAfterTime is read from each unit.
            int intervalClick = interstitialSetting.getInt(JsonInfo.IntervalAdClick);
            if (showInterstitialAdUnit) {
                JSONArray adLists = interstitialSetting.getJSONArray(JsonInfo.AdUnit);
                for (int i = 0; i < adLists.length(); i++) {
                    JSONObject object = adLists.getJSONObject(i);
                    String actionTitle = object.getString(JsonInfo.ActionTitle);
                    String actionTitleColor = object.getString(JsonInfo.ActionTitleColor);
                    String actionBackgroundColor = object.getString(JsonInfo.ActionBackgroundColor);
                    String actionAreaColor = object.getString(JsonInfo.ActionAreaColor);
                    String preview = object.getString(JsonInfo.Preview);
                    String actionUrl = object.getString(JsonInfo.ActionUrl);
                    int closerAfterTime = object.getInt(JsonInfo.CloserAfterTime);
                    InterstitialModel interstitialModel = new InterstitialModel(actionTitle, actionTitleColor, actionBackgroundColor, actionAreaColor, preview, actionUrl, closerAfterTime, intervalClick);
                    interstitialModels.add(interstitialModel);
                }
            }

            //Native setting
            JSONObject nativeSetting = jsonObject.getJSONObject(JsonInfo.NativeSetting);
            boolean showNativeAdUnit = nativeSetting.getBoolean(JsonInfo.ShowAdUnit);
            int nativeRefreshTime = nativeSetting.getInt(JsonInfo.RefreshAdTime);
            if (showNativeAdUnit) {
                JSONArray adLists = nativeSetting.getJSONArray(JsonInfo.AdUnit);
                for (int i = 0; i < adLists.length(); i++) {
                    // Native and pop units carry no actionAreaColor, unlike banner and
                    // interstitial units.
                    JSONObject object = adLists.getJSONObject(i);
                    String actionTitle = object.getString(JsonInfo.ActionTitle);
                    String actionTitleColor = object.getString(JsonInfo.ActionTitleColor);
                    String actionBackgroundColor = object.getString(JsonInfo.ActionBackgroundColor);
                    String preview = object.getString(JsonInfo.Preview);
                    String actionUrl = object.getString(JsonInfo.ActionUrl);
                    NativeModel nativeModel = new NativeModel(actionTitle, actionTitleColor, actionBackgroundColor, preview, actionUrl, nativeRefreshTime);
                    nativeModels.add(nativeModel);
                }
            }

            //Pop ad setting
            JSONObject popAdSetting = jsonObject.getJSONObject(JsonInfo.PopAdSetting);
            boolean showPopAdUnit = popAdSetting.getBoolean(JsonInfo.ShowAdUnit);
            // The pop section has popAdTimerSecond where other sections have refreshAdTime or
            // intervalAdClick, and the value is copied into every pop model.
            int popTime = popAdSetting.getInt(JsonInfo.PopAdTimerSecond);
            if (showPopAdUnit) {
                JSONArray adLists = popAdSetting.getJSONArray(JsonInfo.AdUnit);
                for (int i = 0; i < adLists.length(); i++) {
                    JSONObject object = adLists.getJSONObject(i);
                    String actionTitle = object.getString(JsonInfo.ActionTitle);
                    String actionTitleColor = object.getString(JsonInfo.ActionTitleColor);
                    String actionBackgroundColor = object.getString(JsonInfo.ActionBackgroundColor);
                    String preview = object.getString(JsonInfo.Preview);
                    String actionUrl = object.getString(JsonInfo.ActionUrl);
                    PopModel popModel = new PopModel(actionTitle, actionTitleColor, actionBackgroundColor, preview, actionUrl, popTime);
                    popModels.add(popModel);
                }
            }

            // Reached only after all four sections parse; a section that is switched off
            // contributes an empty list rather than null.
            if (onConnectionPromoteListener != null)
                onConnectionPromoteListener.onConnectionSuccessful(bannerModels, interstitialModels, nativeModels, popModels);

        } catch (JSONException e) {
            // The message comes from the JSON parser. A network error or missing cache therefore
            // shows up here as a parse error about the text, not as the original exception.
            if (onConnectionPromoteListener != null)
                onConnectionPromoteListener.onConnectionFailed(e.getMessage());
        }
    }

    //DoInBackground
    private String doInBackgroundTask() {
        File file = new File(activity.getFilesDir().getPath() + "/" + ConnectionCache);
        // Only cellular or Wi-Fi counts as online. Otherwise the cache is the only source, and
        // without it the empty result ends as a parse failure.
        if (checkConnection()) {
            try {
                // A malformed link is returned as text like the failures below, so it ends in
                // onConnectionFailed.
                url = new URL(adLink);
            } catch (MalformedURLException e) {
                return e.toString();
            }
            HttpURLConnection urlConnection;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 15 seconds to read and 10 to connect. Hitting
                // either throws an IOException that is caught below.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestMethod("GET");
            } catch (IOException e) {
                return e.toString();
            }
            try {
                int statusCode = urlConnection.getResponseCode();
                // Any status other than 200, such as 304 or 500, falls back to the cached copy
                // without rewriting it. With no cache, the empty result fails parsing.
                if (statusCode != 200) {
                    if (file.exists())
                        return buffToString(new FileReader(file), false);
                    else
                        return "";
                } else {
                    InputStream inputStream = urlConnection.getInputStream();
                    // Passing true makes buffToString overwrite the cache with this body once it
                    // has been read completely.
                    return buffToString(new InputStreamReader(inputStream), true);
                }
            } catch (IOException e) {
                // Read failures, timeouts included, return the exception text instead of
                // consulting the cache, so they end in onConnectionFailed.
                return e.toString();
            } finally {
                // Runs on every exit from the try, including the returns, and only after
                // buffToString has read the whole body.
                urlConnection.disconnect();
            }
        } else {
            if (file.exists()) {
                try {
                    // FileReader can still throw if the file disappears after the exists check;
                    // that case returns an empty result.
                    return buffToString(new FileReader(file), false);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return "";
                }
            } else
                return "";
        }
    }

    //Read all lines into one string
    private String buffToString(Reader reader, boolean createCache) {
        // Lines are joined with no separator, so line breaks vanish: lines { and "a":1} become
        // {"a":1}. Try-with-resources closes the reader and the stream beneath it.
        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null)
                json.append(line);
            // The cache is written only after the full body was read, so a read that fails partway
            // leaves the previous cache untouched.
            if (createCache) {
                writeJsonToFile(json.toString());
            }
            return json.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    //Create file cache
    private void writeJsonToFile(String json) {
        try {
            // MODE_PRIVATE replaces any existing file. A write failure is only logged, and the
            // fetched text is still returned and parsed.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(activity.openFileOutput(ConnectionCache, Context.MODE_PRIVATE));
            outputStreamWriter.write(json);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Check network
    private boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // A null capabilities result counts as offline. A network with neither a cellular nor
            // a Wi-Fi transport, such as Ethernet only, also counts as offline, and the cache is
            // used.
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
        } else
            return false;
    }

    //Set active listener
    public void setOnConnectionListener(OnConnectionPromoteListener connectionPromoteListener) {
        // Replaces any earlier listener. It is read only when the UI-thread parse runs, so a
        // listener set after that gets no callback.
        this.onConnectionPromoteListener = connectionPromoteListener;
    }

    //Debug
    private void setLog(String message) {
        Log.d(TAG, message);
    }
}
