/*
 * Custom dislike dialog for an express banner: it lists the ad's feedback options as plain text
 * rows and reports the chosen one through OnFilterSelectedListener. Nested option groups are
 * flattened into one list in the constructor. The layout and list id are reported to the SDK base
 * class, and onCreate fills that list with FilterAdapter.
 */
package com.caltador.document.signature.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.caltador.document.signature.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Works depth-first: a word with second-level options is replaced by its options, recursively,
     * and other words keep their order, so [A with options B, C; D] becomes [B, C, D]. A null
     * input gives an empty list, so filterWords is never null.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        List<FilterWord> flatFilterWords = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    flatFilterWords.addAll(flattenFilterWords(filterWord.getOptions()));
                } else {
                    flatFilterWords.add(filterWord);
                }
            }
        }
        return flatFilterWords;
    }

    final DislikeInfo dislikeInfo;
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;

    private OnFilterSelectedListener listener;

    /**
     * Dismisses before notifying. If the adapter item cannot be read as a FilterWord, the listener
     * is still called, with null.
     */
    private void onFilterSelected(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            FilterWord selected = null;
            try {
                Adapter adapter = parent.getAdapter();
                selected = (FilterWord) adapter.getItem(position);
            } catch (Throwable ignore) {
            }
            listener.onSelected(selected);
        }
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> onFilterSelected(parent, view, position, id));
    }

    public interface OnFilterSelectedListener {
        void onSelected(FilterWord selected);
    }

    /**
     * Backs the list with filterWords. Each row is a new centered black TextView with 40-pixel
     * padding showing the word's name, since convertView is not reused.
     */
    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            final TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{
                R.id.lv_dislike_custom,
        };
    }

}
