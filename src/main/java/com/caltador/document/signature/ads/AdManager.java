/*
 * Loads and shows the SDK's full-screen video and banner ads on the activity last passed to
 * setActivity, and tells activities when to continue by posting EventBus events.
 * showFullScreenWithCounter shows a full-screen ad on one call per counter cycle. It posts
 * AdDoneEvent when that ad closes, when the load fails, or at once on the other calls, and
 * BaseAdActivity resumes on that event. The showAdOrRegister paths post AdCloseEvent instead.
 * After a watch-ad close, one ad is preloaded into fullScreenAd so the next request can show it
 * without waiting. AdSdkInitializer must have run before getInstance is first called.
 */
package com.caltador.document.signature.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.caltador.document.signature.App;
import com.caltador.document.signature.account.UserManager;
import com.caltador.document.signature.loginAndVip.ui.LoginDialogs;
import com.caltador.document.signature.loginAndVip.ui.RegisterActivity;
import com.caltador.document.signature.loginAndVip.ui.VipActivity;
import com.caltador.document.signature.loginAndVip.ui.VipDialogCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

@SuppressLint("StaticFieldLeak")
public class AdManager {
    /**
     * Created lazily by getInstance; nothing here clears it.
     */
    private static AdManager instance;
    private TTAdNative adNative;
    /**
     * Holds the ad preloaded for the watch-ad path. Only loadFullScreenAd(false) sets it, and
     * showFullScreenAd clears it when that ad closes.
     */
    private TTFullScreenVideoAd fullScreenAd;
    /**
     * The singleton keeps whichever activity was set last, so each caller sets its own before
     * asking for an ad.
     */
    private Activity activity;

    private AdManager() {
        // Throws through AdSdkInitializer.getAdManager if the SDK has not been initialized yet.
        adNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
    }

    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    private void postAdDoneEvent() {
        EventBus.getDefault().post(new AdDoneEvent());
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        // Rebuilds the ad client if it is null, so an existing singleton gets one again.
        if (instance.adNative == null) {
            instance.adNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
        }
        return instance;
    }

    /**
     * Serves the watch-ad choice from showAdOrRegister. A preloaded ad is shown at once; otherwise
     * loadFullScreenAd(true) loads and shows one. Either way, its close posts AdCloseEvent.
     */
    private void showFullScreenAd() {
        if (fullScreenAd == null) {
            loadFullScreenAd(true);
        } else {
            //设置广告互动监听回调
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("广告TAG", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("广告TAG", "Callback --> FullVideoAd close");
                    // Dropping the spent ad means a request made before the preload below finishes
                    // loads a fresh one.
                    fullScreenAd = null;
                    postAdCloseEvent();
                    // Preloads the next ad without showing it, so a later watch-ad request can
                    // skip the wait.
                    loadFullScreenAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d("广告TAG", "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                }
            });
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * Shows a full-screen ad on the first of each counter cycle and posts AdDoneEvent when it
     * closes or fails to load; otherwise posts AdDoneEvent at once so the waiting activity
     * proceeds. When ads are off, for VIPs or without an ad client, AdDoneEvent is posted at once.
     */
    public void showFullScreenWithCounter() {
        if (adNative == null || !AdConfig.adEnabled || AdConfig.isVip) {
            postAdDoneEvent();
            return;
        }

        // With fullScreenLimit 8, the first call sees 0 and shows an ad, leaving the count at 1.
        // Calls two to nine raise it to 9, which resets it to 0, so the tenth call shows the next
        // ad: one ad every nine calls.
        if (AdConfig.fullScreenCount == 0) {
            // Counted before the load, so a failed load still uses up this cycle's ad.
            AdConfig.fullScreenCount++;
            // Uses the loop slot id, not the one used by loadFullScreenAd.
            AdSlot params = new AdSlot.Builder()
                    .setCodeId(AdConfig.getFullScreenLoopCodeId())
                    .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                    .setExpressViewAcceptedSize(500, 500)
                    .setSupportDeepLink(true)
                    .setOrientation(1)
                    .build();
            adNative.loadFullScreenVideoAd(params, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // With no ad to show, the waiting BaseAdActivity goes on at once.
                    Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                    postAdDoneEvent();
                }

                @Override
                public void onFullScreenVideoCached() {
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // Closing this ad lets the waiting BaseAdActivity go on.
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }

                        @Override
                        public void onAdClose() {
                            postAdDoneEvent();
                        }

                        @Override
                        public void onVideoComplete() {
                        }

                        @Override
                        public void onSkippedVideo() {
                        }
                    });
                    ad.showFullScreenVideoAd(activity);
                }
            });

        } else {
            // 不显示广告，直接通知可以继续
            AdConfig.fullScreenCount++;
            // Resetting at fullScreenLimit + 1 sends the next call into the ad branch again.
            if (AdConfig.fullScreenCount == AdConfig.fullScreenLimit + 1) {
                AdConfig.fullScreenCount = 0;
            }
            postAdDoneEvent();
        }
    }

    /**
     * Loads from the plain full-screen slot. With show false, the ad is only stored in
     * fullScreenAd. With show true, it is shown at once, and its close posts AdCloseEvent and
     * starts a preload.
     */
    public void loadFullScreenAd(boolean show) {
        AdSlot params = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenCodeId())
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .build();
        adNative.loadFullScreenVideoAd(params, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
                // Only a load meant for display posts AdCloseEvent on failure, so the waiting
                // activity still goes on. A failed preload posts nothing and leaves fullScreenAd
                // as it was.
                if (show) {
                    postAdCloseEvent();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!show) {
                    // A new preload replaces any ad cached earlier.
                    fullScreenAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            postAdCloseEvent();
                            loadFullScreenAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                        }
                    });
                    ad.showFullScreenVideoAd(activity);
                }
            }
        });
    }

    /**
     * Returns this so a show call can be chained.
     */
    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Asks for three express banners at 600 by 90 and places the first in container once it
     * renders. It does nothing when ads are off or for VIPs.
     */
    public void showBannerAd(ViewGroup container) {
        if (!AdConfig.adEnabled || AdConfig.isVip) {
            return;
        }

        // 设置广告请求参数
        AdSlot params = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();
        // 请求广告
        adNative.loadBannerExpressAd(params, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad of the list is used.
                if (ads.get(0) == null) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                // Sets the SDK slide interval to 15000 (30 * 500).
                ad.setSlideIntervalTime(30 * 500);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered view replaces whatever the container held, so repeated
                        // calls do not stack banners.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }
                });
                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // The custom dislike dialog is attached only when the ad offers at least one
                // filter word. Choosing any word empties the container.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setListener(filterWord -> {
                        container.removeAllViews();
                    });
                    ad.setDislikeDialog(dislikeDialog);
                }
                // Rendering starts only after the listener and dialog are set, so onRenderSuccess
                // can place the view.
                ad.render();
            }
        });
    }

    /**
     * With ads off or for VIPs, this routes to registration or the VIP page, or posts AdCloseEvent
     * at once. Otherwise it shows the login dialog: its close posts AdCloseEvent, and its watch-ad
     * choice shows a full-screen ad whose close or failed load posts it.
     */
    public void showAdOrRegister(boolean loginRequired, boolean showLoginDialog) {
        if (!AdConfig.adEnabled || AdConfig.isVip) {
            // Reached only when ads are enabled and AdConfig.isVip is set. A user who is not
            // logged in goes to registration, a logged-in one to the VIP page, and no AdCloseEvent
            // is posted.
            if (loginRequired && AdConfig.adEnabled) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    RegisterActivity.start(activity, true);
                } else {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                }
            } else {
                postAdCloseEvent();
            }
        } else {
            LoginDialogs.show(activity, new VipDialogCallback() {
                @Override
                public void onClose() {
                    postAdCloseEvent();
                }

                @Override
                public void onWatchAd() {
                    showFullScreenAd();
                }
            }, showLoginDialog);
        }
    }
}
