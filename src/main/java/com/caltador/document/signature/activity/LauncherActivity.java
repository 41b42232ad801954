/*
 * Splash screen that decides whether to show a startup ad, then hands off to MainActivity.
 * initViews resets ad counters, preloads QQ and user data and posts the ad-config request; the
 * response, or a third failure, sets the shared AdConfig fields and leads to proceedAfterConfig,
 * which calls startAdFlow one second later. With ads off it opens MainActivity at once; otherwise
 * it initializes analytics and the ad SDK and loads a splash ad into mSplashContainer. Errors,
 * timeouts, a skip or the end of the ad countdown all end in openMainActivity.
 */
package com.caltador.document.signature.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.caltador.document.signature.R;
import com.caltador.document.signature.ads.AdConfig;
import com.caltador.document.signature.ads.AdSdkInitializer;
import com.caltador.document.signature.account.QqConfigLoader;
import com.caltador.document.signature.account.UserManager;
import com.caltador.document.signature.e.BaseActivity;
import com.caltador.document.signature.loginAndVip.model.AdConfigModel;

import java.util.Map;

import io.reactivex.rxjava3.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {


    /**
     * Set by LauncherActivity_ViewBinding and nulled on unbind, which is why onDestroy and the ad
     * callback check it for null.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }


    /**
     * Counts loadAdConfig attempts, so at most three requests are made. Trace: fail at 1 → 2,
     * retry; fail at 2 → 3, retry; fail at 3 → proceed.
     */
    private int retryCount = 1;

    @Override
    protected void initViews() {
        // When the launcher intent only brought an existing task to the front, this screen
        // finishes at once so the config fetch and splash ad do not run again over the running
        // app.
        boolean isBroughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (isBroughtToFront) {
            finish();
            return;
        }
        // Resets the shared interstitial and full-screen counters in AdConfig at each fresh
        // launch.
        AdConfig.interstitialCount = 0;
        AdConfig.fullScreenCount = 0;
        // QQ信息预加载
        QqConfigLoader.fetchQq();
        // 用户预加载
        UserManager.getInstance().loadUser();
        // 广告配置预加载
        loadAdConfig();
    }


    /**
     * Every exit from the splash flow ends here; the finish override below also suppresses the
     * exit animation.
     */
    private void openMainActivity() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }


    private void loadAdConfig() {
        // Posts the app id as form field key; RxLife.toMain delivers results on the main thread
        // and ties the subscription to this activity's lifecycle.
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getAppId());
        request.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(AdConfigModel model) {
                        if (model.getCode() == 200) {
                            Map<String, String> obj = model.getObj();
                            if (obj != null) {
                                // Ads go off when status is "0" and this channel's entry is "1.2";
                                // otherwise a closeAd of -1, or any channel besides huawei and
                                // vivo, falls back to the channel entry being "1.2", while huawei
                                // and vivo follow closeAd == 1. Example: channel vivo, status "1",
                                // closeAd 1 gives isVip true; closeAd 0 gives false.
                                if ("0".equals(obj.get("status")) && "1.2".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                                    AdConfig.isVip = true;
                                } else {
                                    String channel = getString(R.string.channel);
                                    if (model.getCloseAd() == -1) {
                                        AdConfig.isVip = "1.2".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                                    } else if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                        AdConfig.isVip = model.getCloseAd() == 1;
                                    } else {
                                        AdConfig.isVip = "1.2".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                                    }
                                }
                                // The meizu and baidu entries become the interstitial and
                                // full-screen limits; an empty or unparseable value such as "abc"
                                // is skipped, leaving the previous limit unchanged.
                                String meizu = obj.get("meizu");
                                if (!TextUtils.isEmpty(meizu)) {
                                    try {
                                        AdConfig.interstitialLimit = Integer.parseInt(meizu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String baidu = obj.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    try {
                                        AdConfig.fullScreenLimit = Integer.parseInt(baidu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Read by loadSplashAd, where a value of 2 selects download type 0
                                // and any other value selects 1.
                                AdConfig.downloadType = model.getVacation();
                            } else {
                                // Without an obj map, and likewise for a non-200 code below, only
                                // closeAd decides: isVip is true only when it equals 1.
                                AdConfig.isVip = model.getCloseAd() == 1;
                            }
                        } else {
                            AdConfig.isVip = model.getCloseAd() == 1;
                        }
                        proceedAfterConfig();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On the third failure AdConfig keeps whatever values it already had and
                        // the flow continues rather than staying on the splash screen.
                        if (retryCount > 2) {
                            proceedAfterConfig();
                        } else {
                            retryCount++;
                            loadAdConfig();
                        }
                    }
                });
    }

    private void initUmengSdk() {
        // Full analytics init with automatic page collection; called only from startAdFlow when
        // ads are enabled, after the preInit in App.onCreate.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void startAdFlow() {
        if (!AdConfig.isVip) {
            initUmengSdk();
            Log.i("广告TAG", "开始初始化");
            // Skips SDK initialization when it has already succeeded in this process; if
            // initialization fails, ads are switched off by setting isVip and MainActivity opens
            // directly.
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdSdkInitializer.initSdk(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        AdConfig.isVip = true;
                        openMainActivity();
                    }
                });
            }
        } else {
            openMainActivity();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition as this screen closes, so the
        // splash hands over to MainActivity without a visible animation.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onDestroy() {
        // Detaches any splash ad view before destruction so it is not left attached to this
        // activity's layout.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }


    // 载入SplashAd
    private void loadSplashAd() {
        // 创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setImageAcceptedSize(1080, 1920)
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .build();

        TTAdManager ttAdManager = AdSdkInitializer.getAdManager();
        TTAdNative adNative = ttAdManager.createAdNative(this);

        // Requests a 1080x1920 splash using the code id from AdConfig; the last argument, 3000, is
        // the load timeout in milliseconds, and both errors and timeouts go straight to
        // MainActivity.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                openMainActivity();
            }

            @Override
            public void onTimeout() {
                openMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view is shown only while this screen is alive and bound; otherwise
                // MainActivity opens at once. With isVip set, the container and view are disabled
                // so the ad cannot be clicked.
                if (view != null && mSplashContainer != null && !isFinishing()) {
                    mSplashContainer.removeAllViews();
                    // 开屏展示页存放在SplashContainer中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    if (AdConfig.isVip) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }

                } else {
                    openMainActivity();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        openMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        openMainActivity();

                    }
                });
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }

            }

        }, 3000);
    }

    private void proceedAfterConfig() {
        // An empty splash code id means no ad can be requested, so ads are switched off and
        // startAdFlow goes straight to MainActivity; the one-second delayed post on the main
        // looper keeps the launch screen briefly visible and runs startAdFlow on the UI thread.
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.isVip = true;
        }
        // 主线程执行
        new Handler(getMainLooper()).postDelayed(() -> startAdFlow(), 1000);
    }
}
