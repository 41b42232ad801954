/*
 * Holds the ad settings as static fields. Slot ids are read through getters by AdManager and
 * AdSdkInitializer, while the flags and counters are public and read and changed directly by other
 * classes. AdManager keeps fullScreenCount between 0 and fullScreenLimit.
 */
package com.caltador.document.signature.ads;

public class AdConfig {
    // 应用 ID
    private static String appId = "YOUR_APP_ID";

    private static String splashCodeId = "YOUR_SPLASH_CODE_ID";
    // 全屏广告位 ID
    private static String fullScreenCodeId = "YOUR_FULL_SCREEN_CODE_ID";

    private static String fullScreenLoopCodeId = "YOUR_FULL_SCREEN_LOOP_CODE_ID";
    // 横幅广告位 ID
    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";
    // 是否启用广告功能
    public static boolean adEnabled = true;
    // 是否为会员用户
    public static boolean isVip = false;

    public static int interstitialLimit = 8;

    public static int interstitialCount = 0;

    // 全屏广告展示的最大次数
    public static int fullScreenLimit = 8;
    // 全屏广告已展示的次数 超过 fullScreenLimit 则归 0
    public static int fullScreenCount = 0;
    /**
     * Ad requests send 0 to the SDK when this is 2 and 1 for any other value, and BaseAdActivity
     * skips full-screen ads when it is 0.
     */
    public static int downloadType;

    public static String getAppId() {
        return appId;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static String getFullScreenLoopCodeId() {
        return fullScreenLoopCodeId;
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    public static String getFullScreenCodeId() {
        return fullScreenCodeId;
    }
}
