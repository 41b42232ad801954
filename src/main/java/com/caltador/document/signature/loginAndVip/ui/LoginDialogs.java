/*
 * Builds the prompt shown when free use needs an ad. Closing and watching an ad report back
 * through VipDialogCallback. Opening VIP only starts another screen and calls neither callback
 * method.
 */
package com.caltador.document.signature.loginAndVip.ui;

import android.app.Activity;
import android.content.Intent;

import com.caltador.document.signature.account.UserManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

public class LoginDialogs {

    /**
     * Offers to watch an ad before going on, or to close; with showLoginDialog also to log in and
     * open VIP, which has no ads.
     */
    public static void show(Activity activity, VipDialogCallback callback, boolean showLoginDialog) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("提示")
                .setMessage("观看一段广告后即可继续使用，开通会员可免除广告");
        // Actions appear in the order they are added: close, then optionally open VIP, then watch
        // the ad.
        builder.addAction("关闭", (dialog, index) -> {
            dialog.dismiss();
            callback.onClose();
        });
        if (showLoginDialog) {
            builder.addAction("开通会员", (dialog, index) -> {
                dialog.dismiss();
                // A logged-in user goes straight to VipActivity. Anyone else registers first, with
                // isBuy true, so RegisterActivity opens VipActivity afterwards if the new account
                // is not VIP.
                if (UserManager.getInstance().isLoggedIn()) {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                } else {
                    RegisterActivity.start(activity, true);
                }
            });
        }
        builder.addAction("看广告", (dialog, index) -> {
            dialog.dismiss();
            callback.onWatchAd();
        });
        builder.show();
    }
}
