/*
 * Stand-in for QMUI arch's QMUISwipeBackActivityManager (com.qmuiteam:arch is not served). The app
 * only initialises it; no screen here swipes back, so it does nothing. Called members only.
 */
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {

    /**
     * Does nothing here; QMUI's init tracks the activity stack through lifecycle callbacks.
     */
    public static void init(Application app) {
    }
}
