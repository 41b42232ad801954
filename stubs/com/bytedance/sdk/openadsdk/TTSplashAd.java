/*
 * Plain stand-in for the Pangle ad SDK (an ad service, not rebuilt here): a blank splash view
 * that reports its show, then times over after three seconds. Called members only.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private final int interactionType;
    private AdInteractionListener listener;

    TTSplashAd(Context context, int interactionType) {
        this.interactionType = interactionType;
        view = new View(context);
        view.setBackgroundColor(Color.parseColor("#CFD8DC"));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, interactionType);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.post(() -> {
                    if (listener != null) {
                        listener.onAdShow(v, interactionType);
                    }
                });
                v.postDelayed(() -> {
                    if (listener != null) {
                        listener.onAdTimeOver();
                    }
                }, 3000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The download listener is dropped here, so no download callback ever fires.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
