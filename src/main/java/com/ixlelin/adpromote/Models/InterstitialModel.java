/*
 * Immutable interstitial ad unit that readPromoteAd builds from one adUnit entry of the
 * interstitial section. It holds the same string fields as a banner, stored raw without checks,
 * plus two integers that come from different sources.
 */
package com.ixlelin.adpromote.Models;

public class InterstitialModel {
    
    private final String actionTitle;
    private final String actionTitleColor;
    private final String actionBackgroundColor;
    private final String actionAreaColor;
    private final String preview;
    private final String actionUrl;
    /**
     * Read from each unit's closerAfterTime, so it can differ between interstitials.
     */
    private final int closerAfterTime;
    /**
     * Copied from the section's intervalAdClick, so all interstitials from one response share it.
     */
    private final int adIntervalClick;

    public InterstitialModel(String actionTitle, String actionTitleColor, String actionBackgroundColor, String actionAreaColor, String preview, String actionUrl, int closerAfterTime, int adIntervalClick) {
        this.actionTitle = actionTitle;
        this.actionTitleColor = actionTitleColor;
        this.actionBackgroundColor = actionBackgroundColor;
        this.actionAreaColor = actionAreaColor;
        this.preview = preview;
        this.actionUrl = actionUrl;
        this.closerAfterTime = closerAfterTime;
        this.adIntervalClick = adIntervalClick;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public String getActionTitleColor() {
        return actionTitleColor;
    }

    public String getActionBackgroundColor() {
        return actionBackgroundColor;
    }

    public String getActionAreaColor() {
        return actionAreaColor;
    }

    public String getPreview() {
        return preview;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public int getCloserAfterTime() {
        return closerAfterTime;
    }

    public int getAdIntervalClick() {
        return adIntervalClick;
    }
}
