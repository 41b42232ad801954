/*
 * Stand-in for QMUI arch's QMUISwipeBackActivityManager (com.qmuiteam:arch is not served). The app
 * only initialises it; no screen here swipes back, so it just keeps the application. Called
 * members only.
 */
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
