/*
 * Application subclass that keeps a static reference to itself, installs multidex when the base
 * context is attached, and in onCreate sets up scoped-storage permissions, swipe-back activity
 * tracking, the HTTP client, the LitePal database and analytics pre-initialization. The temp,
 * pictures and written-sign path helpers build a folder path under the external cache or the
 * public Pictures folder and create that folder on every call before returning it.
 */
package com.caltador.document.signature;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;
import com.caltador.document.signature.helper.FileShareUtil;
import com.caltador.document.signature.helper.RxHttpInitializer;

import org.litepal.LitePal;

public class App extends Application {

    private static App instance;

    /**
     * Returns null until onCreate has run, because instance is only assigned there.
     */
    public static App getContext() {
        return instance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }


    /**
     * 获取外部存储缓存路径
     */
    public String getExternalCachePath() {
        return getExternalCacheDir().getAbsolutePath();
    }

    /**
     * 获取文件临时路径
     */
    public String getTempPath() {
        String path = getExternalCachePath() + "/temp";
        FileShareUtil.createDir(path);
        return path;
    }


    /**
     * 获取照片路径
     */
    public String getPicturesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        FileShareUtil.createDir(path);
        return path;
    }

    /**
     * 获取手写签名路径
     */
    public String getWrittenSignPath() {
        // Builds on getTempPath, so this call also creates the temp folder, giving
        // externalCache/temp/WrittenSign.
        String path = getTempPath() + "/WrittenSign";
        FileShareUtil.createDir(path);
        return path;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        XXPermissions.setScopedStorage(true);
        // qmui全局初始化
        QMUISwipeBackActivityManager.init(this);
        // 网络初始化
        RxHttpInitializer.initRxHttp(this);
        // 数据库管理初始化
        LitePal.initialize(this);

        // Only pre-initializes analytics; LauncherActivity.initUmengSdk does the full init, and
        // only when ads are enabled.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel));
    }

}
