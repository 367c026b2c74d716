/*
 * Immutable banner ad unit that readPromoteAd builds from one adUnit entry of the banner section;
 * getters return the stored values unchanged. Colors, preview and action URL are kept as raw
 * strings from the JSON, with no parsing or checks.
 */
package com.ixlelin.adpromote.Models;

public class BannerModel {

    private final String actionTitle;
    private final String actionTitleColor;
    private final String actionBackgroundColor;
    private final String actionAreaColor;
    private final String preview;
    private final String actionUrl;
    /**
     * Comes from the section's refreshAdTime, so every banner from one response holds the same
     * value.
     */
    private final int refreshTime;

    public BannerModel(String actionTitle, String actionTitleColor, String actionBackgroundColor, String actionAreaColor, String preview, String actionUrl, int refreshTime) {
        this.actionTitle = actionTitle;
        this.actionTitleColor = actionTitleColor;
        this.actionBackgroundColor = actionBackgroundColor;
        this.actionAreaColor = actionAreaColor;
        this.preview = preview;
        this.actionUrl = actionUrl;
        this.refreshTime = refreshTime;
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

    public int getRefreshTime() {
        return refreshTime;
    }
}
