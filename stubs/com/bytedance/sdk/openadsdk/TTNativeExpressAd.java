/*
 * Plain stand-in for the Pangle ad SDK (an ad service, not rebuilt here): a blank banner view,
 * rendered at once; tapping it opens the dislike dialog when one is set. Called members only.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final View view;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.parseColor("#CFD8DC"));
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, 2);
            }
            if (dislikeDialog != null) {
                dislikeDialog.show();
            }
        });
    }

    /**
     * The interval is ignored; this stub's banner never rotates.
     */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        // The reasons are fixed here, whereas Pangle gives the reasons that come with the served
        // ad.
        return new DislikeInfo(Arrays.asList(new FilterWord("不感兴趣", null),
                new FilterWord("内容质量差", Arrays.asList(new FilterWord("内容重复", null), new FilterWord("内容低俗", null)))));
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, view.getLayoutParams().width, view.getLayoutParams().height);
                listener.onAdShow(view, 2);
            }
        });
    }
}
