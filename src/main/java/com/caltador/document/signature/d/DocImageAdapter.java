/*
 * Lists document image paths as thumbnails with a remove icon, where an empty string entry stands
 * for an add slot instead of an image. Glide loads each non-empty path into the main view, and the
 * remove icon is shown only on real images.
 */
package com.caltador.document.signature.d;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.caltador.document.signature.R;

import java.util.List;

public class DocImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public DocImageAdapter(List<String> data) {
        super(R.layout.item_doc_tab1, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView ivMain = helper.getView(R.id.iv_item1);
        ImageView ivRemove = helper.getView(R.id.iv_item2);
        if (item.isEmpty()) {
            ivMain.setImageResource(R.mipmap.ic_doc_tab1_add);
            // Rows are recycled, so visibility is set in both branches rather than relying on the
            // layout default.
            ivRemove.setVisibility(View.GONE);
        } else {
            Glide.with(getContext()).load(item).into(ivMain);
            ivRemove.setVisibility(View.VISIBLE);
        }
    }
}
