package com.caltador.document.signature.loginAndVip.ui;

/**
 * Choices of the watch-ad dialog.
 */
public interface VipDialogCallback {
    /**
     * Closed without watching.
     */
    void onClose();

    /**
     * Chose to watch the ad.
     */
    void onWatchAd();
}
