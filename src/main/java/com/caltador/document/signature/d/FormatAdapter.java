/*
 * Lists format names as text rows and highlights one through the text view's selected state,
 * starting with the first. setSelectedPosition ignores repeats and otherwise rebinds just the
 * previously and newly selected rows.
 */
package com.caltador.document.signature.d;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.caltador.document.signature.R;

import java.util.List;

public class FormatAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int selectedPosition = 0;

    public FormatAdapter(List<String> data) {
        super(R.layout.item_doc_tab4_format, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        final TextView tvMain = helper.getView(R.id.tv_item);
        tvMain.setText(item);
        tvMain.setSelected(getItemPosition(item) == selectedPosition);
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        int temp = selectedPosition;
        selectedPosition = position;
        // Example: moving from 0 to 2 rebinds rows 0 and 2, and convert clears the selected state
        // on row 0 and sets it on row 2.
        notifyItemChanged(temp);
        notifyItemChanged(selectedPosition);
    }
}
