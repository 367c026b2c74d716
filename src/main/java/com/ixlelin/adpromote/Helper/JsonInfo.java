package com.ixlelin.adpromote.Helper;

/**
 * Key names expected in the promotion JSON; renaming a value here must match the server document.
 */
public class JsonInfo {

    public static final String BannerSetting = "bannerSetting";
    public static final String ShowAdUnit = "showAdUnit";
    /**
     * The constant is called RefreshAdUnit but the JSON key is refreshAdTime.
     */
    public static final String RefreshAdUnit = "refreshAdTime";
    public static final String ActionTitle = "actionTitle";
    public static final String ActionTitleColor = "actionTitleColor";
    public static final String ActionBackgroundColor = "actionBackgroundColor";
    public static final String ActionAreaColor = "actionAreaColor";
    public static final String Preview = "preview";
    public static final String ActionUrl = "actionUrl";
    /**
     * The per-section ad array is read from the key adUnit, not adLists.
     */
    public static final String AdLists = "adUnit";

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
