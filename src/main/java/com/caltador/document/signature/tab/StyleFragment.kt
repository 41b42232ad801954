/*
 * Shows four text style labels in a horizontal row and broadcasts the tapped position. It inflates
 * the same layout as the color picker, which is why it finds its list under recycler_doc_tab2.
 */
package com.caltador.document.signature.tab

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.caltador.document.signature.R
import com.caltador.document.signature.d.StyleAdapter
import com.caltador.document.signature.e.BaseFragment
import com.caltador.document.signature.entity.DocTab2Event
import kotlinx.android.synthetic.main.fragment_doc_tab2_color.*
import org.greenrobot.eventbus.EventBus

class StyleFragment : BaseFragment() {

    class StyleClickListener(private val styleAdapter: StyleAdapter) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            styleAdapter.setSelectedPosition(position)
            // Only the index is posted, not the label, so the meaning of 0 to 3 is tied to the
            // list order in lazyInit; reordering that list changes what each posted index means.
            EventBus.getDefault().post(DocTab2Event.styleEvent(position))
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_doc_tab2_color

    override fun lazyInit() {

        val stylesAdapter =
            StyleAdapter(arrayListOf("正常", "加粗", "斜体", "粗斜"))
        stylesAdapter.setOnItemClickListener(StyleClickListener(stylesAdapter))
        recycler_doc_tab2.also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.adapter = stylesAdapter
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

    }


}
