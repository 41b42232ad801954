/*
 * Lists saved documents, each with a Glide-loaded preview from its path, its title, and an
 * indicator icon turned 90 degrees on the one selected row. Selection is a position with -1
 * meaning none, and setSelectedPosition and clearSelection rebind only rows whose indicator
 * changes.
 */
package com.caltador.document.signature.d;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.caltador.document.signature.R;
import com.caltador.document.signature.entity.DocumentModel;

import java.util.List;

public class DocumentAdapter extends BaseQuickAdapter<DocumentModel, BaseViewHolder> {

    /**
     * -1 means no row is selected, so every indicator starts unrotated.
     */
    private int selectedPosition = -1;

    public DocumentAdapter(List<DocumentModel> data) {
        super(R.layout.item_main, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DocumentModel item) {
        ImageView ivMain = helper.getView(R.id.iv_item1);
        ImageView ivTip = helper.getView(R.id.iv_item2);
        Glide.with(getContext()).load(item.getPath()).into(ivMain);
        helper.setText(R.id.tv_item, item.getTitle());
        if (getItemPosition(item) == selectedPosition) {
            // Both rotation branches are needed because a recycled row keeps its previous angle.
            ivTip.setRotation(90F);
        } else {
            ivTip.setRotation(0F);
        }
    }

    /**
     * This does not skip an unchanged position, so passing the current one rebinds that row;
     * passing -1 notifies only the old row, acting like clearSelection.
     */
    public void setSelectedPosition(int position) {
        int temp = selectedPosition;
        selectedPosition = position;
        if (temp != -1) {
            notifyItemChanged(temp);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void clearSelection() {
        if (selectedPosition == -1) {
            return;
        }
        int temp = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(temp);
    }
}
