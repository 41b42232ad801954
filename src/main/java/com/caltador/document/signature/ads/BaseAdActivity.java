/*
 * Activities extend this to gate actions behind ads. A subclass calls one of the show or check
 * methods and then gets onProceed after an AdDoneEvent, or onAdClosed after an AdCloseEvent, from
 * AdManager. VIP users go straight to those hooks without any ad. waitingForAd and the static
 * pendingActivityName decide which activity reacts to each event, so they are set before AdManager
 * is asked to show anything.
 */
package com.caltador.document.signature.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.caltador.document.signature.account.UserManager;
import com.caltador.document.signature.e.BaseActivity;
import com.caltador.document.signature.loginAndVip.ui.RegisterActivity;
import com.caltador.document.signature.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告基类 逻辑
 * 在所有可能涉及广告处理的 Activity 中继承此基类，实现广告相关逻辑的通用封装。
 * 此基类封装了如加载底部横幅广告、显示全屏广告、处理广告关闭后的继续逻辑等功能，
 * 同时使用 EventBus 监听 AdCloseEvent 和 AdDoneEvent 事件，以便在广告结束后执行特定逻辑。
 */
public abstract class BaseAdActivity extends BaseActivity {
    /**
     * Set just before asking AdManager for a full-screen ad and cleared by the first AdDoneEvent,
     * so onProceed runs once per request.
     */
    protected boolean waitingForAd = false;
    /**
     * Static and shared by all subclasses, so only the latest checkLoginAndShowAd caller gets
     * onAdClosed; an earlier pending page is overwritten.
     */
    public static String pendingActivityName; // 等待广告关闭的页面类名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Matching by class name lets the first instance of the pending class that receives the
        // event run onAdClosed; clearing the name stops the others.
        boolean isSame = this.getClass().getName().equals(pendingActivityName);
        if (isSame) {
            pendingActivityName = null;
            onAdClosed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDoneEvent event) {
        if (waitingForAd) {
            waitingForAd = false;
            onProceed();
        }
    }

    protected void onAdClosed() {
        // 子类实现
    }

    protected void onProceed() {
        // 子类实现
    }

    protected void loadAndShowFullScreen() {
        if (AdConfig.isVip) {
            onProceed();
            return;
        }
        waitingForAd = true;
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(activity);
        adManager.showFullScreenWithCounter();
    }

    protected void tryShowFullScreen() {
        // Unlike loadAndShowFullScreen, a downloadType of 0 also skips the ad.
        if (AdConfig.isVip || AdConfig.downloadType == 0) {
            onProceed();
            return;
        }
        waitingForAd = true;
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(activity);
        adManager.showFullScreenWithCounter();
    }

    protected void showBannerAd(ViewGroup container) {
        if (AdConfig.isVip) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBannerAd(container);
    }

    protected void showBannerThenFullScreen(ViewGroup container) {
        if (AdConfig.isVip) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBannerAd(container);
        // With downloadType 0 the full-screen step is skipped, but the banner still loads.
        if (AdConfig.downloadType != 0){
            loadAndShowFullScreen();
        }
    }

    protected void checkLoginAndShowAd(boolean showLoginDialog, boolean blockApp) {
        if (AdConfig.isVip) {
            // With blockApp set, the AdConfig VIP flag still needs a logged-in account that
            // UserManager reports as VIP before onAdClosed runs.
            if (blockApp) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    RegisterActivity.start(this, true);
                } else {
                    if (UserManager.getInstance().isVip()) {
                        onAdClosed();
                    } else {
                        activity.startActivity(new Intent(activity, VipActivity.class));
                    }
                }
            } else {
                onAdClosed();
            }
            return;
        }

        // 记录当前页面名称
        pendingActivityName = this.getClass().getName();
        // 执行广告逻辑
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(activity);
        adManager.showAdOrRegister(showLoginDialog, blockApp);
    }
}
