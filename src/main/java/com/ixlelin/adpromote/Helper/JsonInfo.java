/*
 * Key names that readPromoteAd looks up in the ad JSON. They cover the four top-level section
 * keys, the flag, timing and unit-array keys inside each section, and the fields of each ad unit.
 * Changing a value here changes the JSON the parser expects.
 */
package com.ixlelin.adpromote.Helper;

public class JsonInfo {

    /**
     * Keys from here to AdUnit are used in more than one section; ActionAreaColor is read only for
     * banner and interstitial units.
     */
    public static final String BannerSetting = "bannerSetting";
    public static final String ShowAdUnit = "showAdUnit";
    public static final String RefreshAdTime = "refreshAdTime";
    public static final String ActionTitle = "actionTitle";
    public static final String ActionTitleColor = "actionTitleColor";
    public static final String ActionBackgroundColor = "actionBackgroundColor";
    public static final String ActionAreaColor = "actionAreaColor";
    public static final String Preview = "preview";
    public static final String ActionUrl = "actionUrl";
    public static final String AdUnit = "adUnit";

    //Interstitial setting
    public static final String InterstitialSetting = "interstitialSetting";
    public static final String IntervalAdClick = "intervalAdClick";
    public static final String CloserAfterTime = "closerAfterTime";

    //Native setting
    public static final String NativeSetting = "nativeSetting";

    //Pop setting
    public static final String PopAdSetting = "popAdSetting";
    public static final String PopAdTimerSecond = "popAdTimerSecond";

}
