/*
 * Offers four date pattern strings in a two-column grid and broadcasts the one the user taps. The
 * click listener marks the position as selected in the adapter, then posts the pattern string
 * itself as a DocTab2Event rather than its index. Receivers therefore get a ready pattern, and the
 * list order carries no meaning.
 */
package com.caltador.document.signature.tab

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.caltador.document.signature.R
import com.caltador.document.signature.d.FormatAdapter
import com.caltador.document.signature.e.BaseFragment
import com.caltador.document.signature.entity.DocTab2Event
import kotlinx.android.synthetic.main.fragment_doc_tab4_format.*
import org.greenrobot.eventbus.EventBus

class FormatFragment : BaseFragment() {

    class FormatClickListener(private val formatAdapter: FormatAdapter) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            formatAdapter.setSelectedPosition(position)
            EventBus.getDefault().post(DocTab2Event.formatEvent(formatAdapter.getItem(position)))
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_doc_tab4_format

    override fun lazyInit() {
        // Patterns are posted verbatim; the first one places literal characters between the year,
        // month and day fields instead of a separator symbol.
        val formatAdapter = FormatAdapter(arrayListOf("yyyy年MM月dd日", "yyyy-MM-dd", "yyyy.MM.dd", "yyyy/MM/dd"))
        formatAdapter.setOnItemClickListener(FormatClickListener(formatAdapter))

        recycler_doc_tab4.also {
            it.layoutManager = GridLayoutManager(context, 2)
            it.adapter = formatAdapter
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }
}
