/*
 * Plain stand-in for the Pangle ad SDK (an ad service, not rebuilt here): a full-screen ad that
 * closes as soon as it is shown. Called members only.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        Log.i("TTAdSdk", "placeholder full-screen ad shown over " + activity);
        if (listener != null) {
            activity.getWindow().getDecorView().post(() -> {
                listener.onAdShow();
                listener.onAdClose();
            });
        }
    }
}
