/*
 * Plain stand-in for the Pangle ad SDK (an ad service, not rebuilt here): the list view of a
 * dislike dialog.
 */
package com.bytedance.sdk.openadsdk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TTDislikeListView extends ListView {

    public TTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
