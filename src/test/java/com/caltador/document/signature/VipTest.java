/*
 * Drives the VIP purchase through the app's screens under Robolectric. A user is signed in and
 * taken from the main screen through settings to the user centre, then to the VIP page, where a
 * plan is picked and paid. weChatAnswers then plays WeChat by sending a PayResp to
 * WXPayEntryActivity. The tests check four things: a cancelled or unpaid order leaves the user
 * without VIP, and a paid one upgrades them on the server and turns ads off. An order the server
 * cannot record is kept on the device, and a failed plan load offers a retry. The steps must run
 * in order (userCentre, vipPage, tap openVip, weChatAnswers), because weChatAnswers waits for the
 * app's pay request to appear in the log.
 */
package com.caltador.document.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltador.document.signature.account.UserManager;
import com.caltador.document.signature.activity.SettingActivity;
import com.caltador.document.signature.ads.AdConfig;
import com.caltador.document.signature.loginAndVip.model.User;
import com.caltador.document.signature.loginAndVip.ui.UserActivity;
import com.caltador.document.signature.loginAndVip.ui.VipActivity;
import com.caltador.document.signature.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Buying VIP through WeChat Pay, against the app server and pay server stand-ins, the test playing
 * WeChat's answer.
 */
public class VipTest extends AppTestSupport {

    /** A logged-in user, from the app's start to the user centre. */
    private UserActivity userCentre(boolean onServer) {
        account("vipfan", "1", true);
        // With onServer false, the account exists on the device but the server has no such user,
        // so the server cannot record a VIP upgrade for it.
        if (!onServer) {
            server.users.remove("vipfan");
        }
        // Route to the user centre: the top-left image opens settings, and its personal item opens
        // UserActivity.
        launchToMain(true).findViewById(R.id.top_bar_left_image).performClick();
        opened(SettingActivity.class).findViewById(R.id.tv_personal).performClick();
        return opened(UserActivity.class);
    }

    private static VipActivity vipPage(UserActivity centre) {
        centre.findViewById(R.id.continueVip).performClick();
        VipActivity vip = opened(VipActivity.class);
        // Waits until either the first price is filled or a dialog offering "重试" (retry) is
        // showing. This lets vipPage also return when the plans fail to load.
        waitUntil(() -> ((TextView) vip.findViewById(R.id.price1)).length() > 0 || latestDialog() != null && latestDialog().isShowing() && texts(latestDialog().getWindow().getDecorView()).contains("重试"));
        return vip;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Plays WeChat: once the app has sent its pay request, answers it as WeChat does, with a
     * PayResp in the intent the SDK sends to the app's WXPayEntryActivity.
     */
    private static void weChatAnswers(int errCode) {
        // A "WechatPay" log entry is taken as the sign that the app has sent its pay request.
        // Answering before it appears would reach an app that is not yet waiting for the result.
        waitUntil(() -> !ShadowLog.getLogsForTag("WechatPay").isEmpty());
        // Clearing the log makes the next call wait for a new request instead of matching this one
        // again.
        ShadowLog.clear();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(RuntimeEnvironment.getApplication(), answer);
        // WXPayEntryActivity must hand the response on and finish; if it stayed open, it would
        // cover the VIP page.
        assertTrue(opened(WXPayEntryActivity.class).isFinishing());
    }

    @Test
    public void unpaidOrderIsRefusedAndAPaidOneMakesTheUserVip() {
        UserActivity centre = userCentre(true);
        VipActivity vip = vipPage(centre);
        // The first plan is selected at start, so the button shows its price, ¥68, along with
        // every plan's price.
        assertTrue(screen("vip", vip).containsAll(Arrays.asList("永久会员", "¥68", "¥198", "¥38", "0.10/天", "¥18", "0.60/天", "¥68  开通VIP")));
        vip.findViewById(R.id.privacyLink).performClick();
        // The privacy link starts a page whose "type" extra is 2; -1 would mean the extra is
        // missing.
        assertEquals(2, nextStarted().getIntExtra("type", -1));
        vip.findViewById(R.id.vipLayout2).performClick();
        assertEquals("¥38  开通VIP", text(vip, R.id.openVip));
        // Tapping a plan moves the selection to it alone, and the button text follows the price
        // (¥38).
        assertTrue(vip.findViewById(R.id.vipLayout2).isSelected() && !vip.findViewById(R.id.vipLayout1).isSelected());

        vip.findViewById(R.id.openVip).performClick();
        // A cancelled payment shows "支付已取消" (payment cancelled) and grants nothing.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitUntil(() -> String.join("", texts(latestDialog().getWindow().getDecorView())).contains("支付已取消"));
        screen("vip-cancelled", latestDialog());
        assertFalse(UserManager.getInstance().isVip());

        vip.findViewById(R.id.openVip).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        // WeChat's ERR_OK alone is not enough. The app asks the pay server, which has not marked
        // this order paid, so it shows "订单未支付" (order unpaid) and the page stays open.
        waitUntil(() -> String.join("", texts(latestDialog().getWindow().getDecorView())).contains("订单未支付"));
        screen("vip-unpaid", latestDialog());
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(vip.isFinishing());

        // Marks the next order paid, so this third attempt passes the pay server's check.
        payServer.payNextOrder();
        vip.findViewById(R.id.openVip).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        // The page finishing is the signal that the purchase was completed.
        waitUntil(vip::isFinishing);
        assertTrue(UserManager.getInstance().isVip());
        // The server now holds the upgrade for vipfan, as vipType "1".
        assertEquals("1", server.users.get("vipfan").get("vipType"));
        // Becoming VIP switches ads off for the app.
        assertFalse(AdConfig.adEnabled);
        // Returns the VIP page's result to the user centre, which then shows the member state and
        // hides the renew button.
        returnResult(centre, vip);
        assertTrue(screen("user-vip", centre).containsAll(Arrays.asList("已开通会员", "年度会员", "365")));
        assertEquals(View.GONE, centre.findViewById(R.id.continueVip).getVisibility());
    }

    @Test
    public void paidOrderTheServerKeepsRefusingIsRetriedThriceThenKeptLocally() throws Exception {
        // Here the server has no such user, while the pay server does mark the order paid.
        VipActivity vip = vipPage(userCentre(false));
        payServer.payNextOrder();
        vip.findViewById(R.id.openVip).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        waitUntil(vip::isFinishing);
        // retryCount is read by reflection; it is 0 once the page has finished.
        java.lang.reflect.Field retries = VipActivity.class.getDeclaredField("retryCount");
        retries.setAccessible(true);
        assertEquals(0, retries.getInt(vip));
        User user = UserManager.getInstance().getCurUser();
        // isOpenVipFaild set together with isVip 1 means the user is VIP on the device while the
        // server refused the upgrade. The order stays paid at the pay server.
        assertTrue(user.isOpenVipFaild() && user.getIsVip() == 1);
        assertEquals("0", user.getVipType());
        assertTrue(payServer.isPaid(user.getOrderNo()));
    }

    @Test
    public void failedPlanLoadOffersRetryAndAVipIsToldSo() {
        // With the third plan removed from the server, loading fails and the "会员数据加载失败" (member
        // data failed to load) dialog appears.
        server.plans.remove(2);
        UserActivity centre = userCentre(true);
        VipActivity vip = vipPage(centre);
        View failed = latestDialog().getWindow().getDecorView();
        assertTrue(screen("vip-failed", latestDialog()).contains("会员数据加载失败"));
        // Restores a third plan as a copy of the second plan under another name, then retries.
        // price3 filling shows that the reload reached the last plan.
        server.plans.add(new HashMap<>(server.plans.get(1)));
        server.plans.get(2).put("productName", "月度会员");
        clickText(failed, "重试");
        waitUntil(() -> text(vip, R.id.price3).length() > 0);

        // A user already marked VIP on the device is told "您已经是会员了" (you are already a member),
        // and no order reaches the pay server.
        UserManager.getInstance().getCurUser().setIsVip(1);
        vip.findViewById(R.id.openVip).performClick();
        assertEquals("您已经是会员了", String.join("", texts(latestDialog().getWindow().getDecorView())));
        assertTrue(payServer.orders().isEmpty());
    }
}
