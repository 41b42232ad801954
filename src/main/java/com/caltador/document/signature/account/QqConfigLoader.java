package com.caltador.document.signature.account;

import android.text.TextUtils;

import com.caltador.document.signature.ads.AdConfig;
import com.caltador.document.signature.config.AppConfig;
import com.caltador.document.signature.loginAndVip.model.AdConfigModel;

import rxhttp.wrapper.param.RxHttp;

/**
 * Customer-service QQ number, taken from the server's config ("qq"); until it arrives, or when the
 * server has none, the built-in number.
 */
public class QqConfigLoader {

    /**
     * Starts at the built-in number and is replaced only by a successful, non-empty reply.
     */
    public static String qqNumber = AppConfig.CUSTOMER_SERVICE_QQ;

    public static void fetchQq() {
        // The app id is sent as the config key. Errors are only printed, and qqNumber keeps its
        // value.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key", AdConfig.getAppId())
                .asClass(AdConfigModel.class)
                .subscribe(model -> {
                    // A missing obj or a missing key gives null, which keeps the current number.
                    String qq = model.getObj() == null ? null : model.getObj().get("qq");
                    // A failed code or an empty value never blanks the number.
                    if (model.getCode() == AdConfigModel.SUCCESSCODE && !TextUtils.isEmpty(qq)) {
                        qqNumber = qq;
                    }
                }, Throwable::printStackTrace);
    }
}
