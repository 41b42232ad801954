/*
 * Builds one OkHttpClient with file-backed cookies and 10-second connect, read and write timeouts,
 * and installs it as RxHttp's client. It then configures a shared response cache.
 */
package com.caltador.document.signature.helper;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

import okhttp3.OkHttpClient;

public class RxHttpInitializer {

    public static void initRxHttp(Application app) {
        File cacheDir = new File(app.getExternalCacheDir(), "RxHttpCookie");

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cacheDir))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        //初始化RxHttp
        RxHttp.init(okHttpClient);
        RxHttp.setDebug(true, true);

        //配置缓存
        //最大缓存空间为100000字节
        RxHttpPlugins.setCache(new File(app.getExternalCacheDir(), "RxHttpCache"),100000,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

        // A parameter named time is left out of cache keys, so requests that differ only in that
        // value share one cached entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }

}
