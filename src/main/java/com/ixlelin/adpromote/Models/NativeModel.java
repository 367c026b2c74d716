/*
 * Immutable native ad unit that readPromoteAd builds from one adUnit entry of the native section.
 * Unlike a banner it has no action area color, and its strings are kept raw from the JSON.
 */
package com.ixlelin.adpromote.Models;

public class NativeModel {
    private final String actionTitle;
    private final String actionTitleColor;
    private final String actionBackgroundColor;
    private final String preview;
    private final String actionUrl;
    /**
     * Taken from the native section's refreshAdTime and shared by every native model from one
     * response.
     */
    private final int refreshTime;

    public NativeModel(String actionTitle, String actionTitleColor, String actionBackgroundColor, String preview, String actionUrl, int refreshTime) {
        this.actionTitle = actionTitle;
        this.actionTitleColor = actionTitleColor;
        this.actionBackgroundColor = actionBackgroundColor;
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
