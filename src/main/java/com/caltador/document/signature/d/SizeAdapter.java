/*
 * Lists size labels as text rows with one shown as selected through the text view's selected
 * state. Unlike the similar choosers, the initial selection comes from the constructor; later
 * changes go through setSelectedPosition, which rebinds only the old and new rows.
 */
package com.caltador.document.signature.d;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.caltador.document.signature.R;

import java.util.List;

public class SizeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int selectedPosition = 0;

    public SizeAdapter(List<String> data, int defaultSelectedPosition) {
        super(R.layout.item_doc_tab2_size, data);
        // Replaces the field's 0 default; a value outside the data range leaves no row shown as
        // selected.
        selectedPosition = defaultSelectedPosition;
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
        notifyItemChanged(temp);
        notifyItemChanged(selectedPosition);
    }
}
