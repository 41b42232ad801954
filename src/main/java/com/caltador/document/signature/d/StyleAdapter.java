/*
 * Lists style names as text rows and marks the chosen one through its selected state, starting at
 * the first row. Changing the choice rebinds the old and new rows so convert can update each
 * highlight.
 */
package com.caltador.document.signature.d;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.caltador.document.signature.R;

import java.util.List;

public class StyleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int selectedPosition = 0;

    public StyleAdapter(List<String> data) {
        super(R.layout.item_doc_tab2_style, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        final TextView tvMain = helper.getView(R.id.tv_item);
        tvMain.setText(item);
        tvMain.setSelected(getItemPosition(item) == selectedPosition);
    }

    /**
     * A repeated position returns early, so no rows are rebound needlessly.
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
