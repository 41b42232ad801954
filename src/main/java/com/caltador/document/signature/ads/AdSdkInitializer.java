/*
 * Initializes the ad SDK once, with configuration built from AdConfig, and hands out its manager,
 * which AdManager needs to create its ad client.
 */
package com.caltador.document.signature.ads;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.caltador.document.signature.App;

public class AdSdkInitializer {
    /**
     * Set right after TTAdSdk.init returns rather than in its callback, so getAdManager stops
     * throwing once initSdk has run, whatever the callback later reports.
     */
    private static boolean initialized = false;

    // 构建 SDK 配置
    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                // 配置允许直接下载的网络状态
                .directDownloadNetworkType(4, 1)
                // 使用 TextureView 播放视频
                .useTextureView(true)
                // 是否允许广告显示通知栏
                .allowShowNotify(true)
                .debug(false)
                // 是否支持多进程
                .supportMultiProcess(false)
                .needClearTaskReset()
                .build();
    }

    // 初始化 SDK （只初始化一次）
    private static void initSdkOnce(TTAdSdk.InitCallback callback) {
        // Later calls do nothing, and their callbacks are never passed to the SDK.
        if (!initialized) {
            TTAdConfig config = buildConfig();
            TTAdSdk.init(App.getContext(), config, callback);
            initialized = true;
        }
    }

    // 获取广告管理器实例
    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void initSdk(TTAdSdk.InitCallback callback) {
        initSdkOnce(callback);
    }
}
