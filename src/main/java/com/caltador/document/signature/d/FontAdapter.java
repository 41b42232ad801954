/*
 * Lists font asset paths, each row previewing its own typeface; an empty entry previews the system
 * default. Binding tags the row's text view with its item, then a new thread builds the typeface
 * and hands it back to the view, where the tag decides whether it still applies. One position is
 * marked selected, starting at 0.
 */
package com.caltador.document.signature.d;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.caltador.document.signature.R;

import java.util.List;

public class FontAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int selectedPosition = 0;

    public FontAdapter(List<String> data) {
        super(R.layout.item_doc_tab2_font, data);
    }

    /**
     * 在子线程中加载字体，再回到视图所在线程设置
     */
    private void applyTypeface(String item, TextView tvMain) {
        final Typeface tf = TextUtils.isEmpty(item) ? Typeface.DEFAULT : Typeface.
                createFromAsset(getContext().getAssets(), item);
        // The typeface is applied via post because views may only be touched on their own thread.
        // A recycled row takes it only while it still shows this item.
        tvMain.post(() -> {
            if (item.equals(tvMain.getTag())) {
                tvMain.setTypeface(tf);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        final TextView tvMain = helper.getView(R.id.tv_item);
        tvMain.setSelected(getItemPosition(item) == selectedPosition);
        // The tag must be set before the thread starts, or the posted check could compare against
        // the previous item of a recycled row.
        tvMain.setTag(item);
        // A thread is started on every bind, including the rebinds caused by notifyItemChanged.
        new Thread(() -> applyTypeface(item, tvMain)).start();
    }

    /**
     * Rebinding both rows also reloads the typeface for each of them.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        int temp = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(temp);
        notifyItemChanged(selectedPosition);
    }
}
