/*
 * Single callback taking a string for an interstitial close event.
 */
package com.ixlelin.adpromote.Interfaces;

public interface OnInterstitialPromoteListener {
    void onInterstitialClosed(String callBack);
}
