package com.caltador.document.signature.config;

/**
 * App-wide settings.
 */
public class AppConfig {
    // 客服QQ
    public static final String CUSTOMER_SERVICE_QQ = "YOUR_CUSTOMER_SERVICE_QQ";
    /**
     * Address of the app's server; the api/... paths are resolved against it.
     */
    public static String SERVER_URL = "https://YOUR_SERVER_HOST/";
    /**
     * Address of the WeChat Pay server.
     */
    public static String WECHAT_PAY_URL = "https://api.mch.weixin.qq.com/";
}
