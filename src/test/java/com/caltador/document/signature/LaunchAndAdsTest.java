/*
 * Tests first-start consent, the launcher's use of the test server's config, and the ad flows, all
 * under Robolectric. Each test sets the server's config map and fields before launching. launch()
 * builds LauncherActivity and polls until MainActivity is started, noting whether the splash
 * container ever held a view. The tests then read the static AdConfig fields that the launcher
 * set. Static switches such as AdConfig.isVip, the full-screen counters, TTAdNative.noFill and
 * BaseAdActivity.pendingActivityName are written directly by the tests, so each expected value
 * depends on the order of statements within its test.
 */
package com.caltador.document.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.document.signature.activity.LauncherActivity;
import com.caltador.document.signature.activity.MainActivity;
import com.caltador.document.signature.activity.PrivacyActivity;
import com.caltador.document.signature.activity.StartActivity;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.caltador.document.signature.ads.AdConfig;
import com.caltador.document.signature.ads.AdDoneEvent;
import com.caltador.document.signature.ads.AdManager;
import com.caltador.document.signature.ads.BaseAdActivity;
import com.caltador.document.signature.activity.SettingActivity;
import com.caltador.document.signature.loginAndVip.ui.RegisterActivity;
import com.caltador.document.signature.ads.DislikeDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Consent, the launch flow with the server's ad config, and the ads.
 */
public class LaunchAndAdsTest extends AppTestSupport {

    @Test
    public void consentIsAskedUntilAgreedAndDeclineCloses() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = latestDialog();
        // Declining on first start must finish StartActivity, close the dialog and start no other
        // activity.
        consent.findViewById(R.id.negtive).performClick();
        assertTrue(first.isFinishing());
        assertFalse(consent.isShowing());
        assertNull(nextStarted());

        launchToMain(true);
        // After launchToMain(true), a second StartActivity must show no consent dialog and go
        // straight on to LauncherActivity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertFalse(latestDialog().isShowing());
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void consentLinksOpenTheAgreementAndThePolicy() {
        Robolectric.buildActivity(StartActivity.class).setup();
        TextView message = latestDialog().findViewById(R.id.message);
        // The spans come back in text order: index 0 opens the user agreement and index 1 the
        // privacy policy, as the titles checked below confirm.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        links[0].onClick(message);
        assertTrue(screen("consent-agreement", opened(PrivacyActivity.class)).contains("用户协议"));
        links[1].onClick(message);
        assertTrue(screen("consent-policy", opened(PrivacyActivity.class)).contains("隐私政策"));
    }

    /** Builds the launcher, waits for it to open the document list, and tells whether a splash showed. */
    private boolean launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // set the flag.
        boolean[] splashShown = new boolean[1];
        waitUntil(() -> {
            // The |= keeps the flag true once any poll has seen a child, so a splash that is
            // cleared before MainActivity starts still counts.
            splashShown[0] |= splash.getChildCount() > 0;
            Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        return splashShown[0];
    }

    @Test
    public void serverConfigDecidesVipLimitsAndDownloadType() {
        // With status "0" and official "1.2", no splash is shown and isVip ends up true.
        server.config.put("status", "0");
        server.config.put("official", "1.2");
        assertFalse(launch());
        assertTrue(AdConfig.isVip);

        server.config.put("status", "1");
        server.closeAd = -1;
        // isVip is reset to false first, so the next assert proves this launch (status "1",
        // closeAd -1) set it again.
        AdConfig.isVip = false;
        launch();
        assertTrue(AdConfig.isVip);

        // Inputs are: no official key, closeAd 1, meizu "3", a non-numeric baidu and vacation 2.
        // Expected results are a splash, no VIP, interstitial limit 3, full-screen limit 8 despite
        // the bad baidu value, and download type 2.
        server.config.remove("official");
        server.closeAd = 1;
        server.config.put("meizu", "3");
        server.config.put("baidu", "not a number");
        server.vacation = 2;
        assertTrue(launch());
        assertFalse(AdConfig.isVip);
        assertEquals(3, AdConfig.interstitialLimit);
        assertEquals(8, AdConfig.fullScreenLimit);
        assertEquals(2, AdConfig.downloadType);
    }

    @Test
    public void unreachableServerIsAskedThreeTimesThenTheAppGoesOn() throws Exception {
        // Binding to port 0 takes a free loopback port, and closing the socket straight away
        // leaves nothing listening there, so every request to SERVER_URL is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            com.caltador.document.signature.config.AppConfig.SERVER_URL =
                    "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort() + "/";
        }
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        opened(MainActivity.class);
        // retryCount is private, so it is read by reflection. A value of 3 shows three attempts
        // before the app moved on to MainActivity without a config, which leaves isVip false.
        Field retries = LauncherActivity.class.getDeclaredField("retryCount");
        retries.setAccessible(true);
        assertEquals(3, retries.getInt(launcher));
        assertFalse(AdConfig.isVip);
    }

    @Test
    public void bannerShowsAndItsDislikeDialogRemovesIt() {
        MainActivity main = launchToMain(true);
        ViewGroup banner = main.findViewById(R.id.fl_ad);
        waitUntil(() -> banner.getChildCount() > 0);
        // Clicking the banner opens a DislikeDialog with three reasons. Picking reason 1 must
        // dismiss it and empty the banner container.
        banner.getChildAt(0).performClick();
        Dialog dislike = latestDialog();
        assertTrue(dislike instanceof DislikeDialog && dislike.isShowing());
        ListView reasons = dislike.findViewById(R.id.lv_dislike_custom);
        assertEquals(3, reasons.getAdapter().getCount());
        screen("dislike", dislike);
        shadowOf(reasons).performItemClick(1);
        assertFalse(dislike.isShowing());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void vipSeesNoBanner() {
        server.config.put("status", "0");
        server.config.put("official", "1.2");
        MainActivity main = launchToMain(true);
        // Two seconds of simulated time on the main looper give any delayed banner load the chance
        // to run before the container is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.fl_ad)).getChildCount());
    }

    public static class DoneCounter {
        int done;

        @Subscribe
        public void onDone(AdDoneEvent event) {
            done++;
        }
    }

    @Test
    public void fullScreenAdIsAskedOnceInEveryLimitPlusOneCalls() {
        launchToMain(true);
        DoneCounter counter = new DoneCounter();
        EventBus.getDefault().register(counter);
        // With limit 2 and count 0, only call 1 asks for an ad, and its done event waits until
        // that ad closes. Calls 2 and 3 post done at once (done = 2) and the count wraps back to
        // 0. That gives one ad per limit + 1 calls.
        AdConfig.fullScreenLimit = 2;
        AdConfig.fullScreenCount = 0;
        AdManager ads = AdManager.getInstance();
        for (int call = 1; call <= 3; call++) {
            ads.showFullScreenWithCounter();
        }
        assertEquals(2, counter.done);
        assertEquals(0, AdConfig.fullScreenCount);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the first call's ad was shown; closing it goes on as well
        assertEquals(3, counter.done);
        // With noFill set, no ad loads, yet the done event still arrives once the looper has run.
        TTAdNative.noFill = true;
        ads.showFullScreenWithCounter();
        assertEquals(3, counter.done);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // no ad to show: the screen goes on all the same
        assertEquals(4, counter.done);

        // A VIP skips the ad entirely, so done is posted synchronously.
        AdConfig.isVip = true;
        ads.showFullScreenWithCounter();
        assertEquals(5, counter.done);
    }

    @Test
    public void adDialogGoesOnOnlyInTheAskingScreenAndVipsAreSentToRegister() {
        // A saved document gives the list an item whose share action raises the ad dialog.
        DocumentsTest.saved("合同", imageFile("contract.jpg", 300, 400).getPath());
        MainActivity main = launchToMain(true);
        DocumentsTest.itemAction(main, "分享");
        // With pendingActivityName naming a different screen, closing the dialog in MainActivity
        // starts nothing. On the next share, closing goes on to the system chooser.
        BaseAdActivity.pendingActivityName = SettingActivity.class.getName();
        clickText(latestDialog().getWindow().getDecorView(), "关闭");
        assertNull(nextStarted());
        DocumentsTest.itemAction(main, "分享");
        clickText(latestDialog().getWindow().getDecorView(), "关闭");
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        DocumentsTest.itemAction(main, "分享");
        // Joining membership starts RegisterActivity with isBuy true. Once isVip is set, a share
        // starts registration with isBuy directly, with no dialog to click.
        clickText(latestDialog().getWindow().getDecorView(), "开通会员");
        Intent register = nextStarted();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isBuy", false));
        AdConfig.isVip = true;
        DocumentsTest.itemAction(main, "分享");
        assertTrue(nextStarted().getBooleanExtra("isBuy", false));
    }
}
