/*
 * Shows colour swatches, each tinted with its integer colour value, with a marker view visible
 * only on the chosen row. The caller moves the choice via setSelectedPosition, which rebinds just
 * the old and new rows.
 */
package com.caltador.document.signature.d;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.caltador.document.signature.R;

import java.util.List;

public class ColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Index of the marked swatch; the first item starts out marked.
     */
    private int selectedPosition = 0;

    public ColorAdapter(List<Integer> data) {
        super(R.layout.item_doc_tab2_color, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        ImageView imgColor = helper.getView(R.id.iv_item2);
        helper.setVisible(R.id.iv_item1, getItemPosition(item) == selectedPosition);
        imgColor.setColorFilter(item);
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        int temp = selectedPosition;
        selectedPosition = position;
        // Both rows are rebound: the old one so convert hides its marker, the new one so it shows
        // it.
        notifyItemChanged(temp);
        notifyItemChanged(selectedPosition);
    }
}
