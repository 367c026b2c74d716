/*
 * Immutable pop ad unit that readPromoteAd builds from one adUnit entry of the pop section, with
 * the same raw string fields as a native unit.
 */
package com.ixlelin.adpromote.Models;

public class PopModel {

    private final String actionTitle;
    private final String actionTitleColor;
    private final String actionBackgroundColor;
    private final String preview;
    private final String actionUrl;
    /**
     * Copied from the section's popAdTimerSecond, so every pop model from one response holds the
     * same value.
     */
    private final int popTime;

    public PopModel(String actionTitle, String actionTitleColor, String actionBackgroundColor, String preview, String actionUrl, int popTime) {
        this.actionTitle = actionTitle;
        this.actionTitleColor = actionTitleColor;
        this.actionBackgroundColor = actionBackgroundColor;
        this.preview = preview;
        this.actionUrl = actionUrl;
        this.popTime = popTime;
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

    public int getPopTime() {
        return popTime;
    }
}
