/*
 * Receives ConnectionPromote's result on the UI thread: either four lists, each empty when its
 * section is switched off, or the JSON parser's error message.
 */
package com.ixlelin.adpromote.Interfaces;

import com.ixlelin.adpromote.Models.BannerModel;
import com.ixlelin.adpromote.Models.InterstitialModel;
import com.ixlelin.adpromote.Models.NativeModel;
import com.ixlelin.adpromote.Models.PopModel;

import java.util.List;

public interface OnConnectionPromoteListener {
    void onConnectionSuccessful(List<BannerModel> bannerModels, List<InterstitialModel> interstitialModels, List<NativeModel> nativeModels, List<PopModel> popModels);
    void onConnectionFailed(String message);
}
