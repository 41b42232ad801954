/*
 * Shows six named font sizes in a horizontal row and broadcasts the point size of the one the user
 * taps. The adapter holds only the labels. SizeClickListener maps the tapped position to a float
 * through a fixed when table and posts that float as a DocTab2Event on the default EventBus.
 */
package com.caltador.document.signature.tab

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.caltador.document.signature.R
import com.caltador.document.signature.d.SizeAdapter
import com.caltador.document.signature.e.BaseFragment
import com.caltador.document.signature.entity.DocTab2Event
import kotlinx.android.synthetic.main.fragment_doc_tab2_size.*
import org.greenrobot.eventbus.EventBus

class SizeFragment : BaseFragment() {

    class SizeClickListener(private val sizeAdapter: SizeAdapter) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            sizeAdapter.setSelectedPosition(position)

            // Point size for each named font size in the list
            val fontSize = when (position) {
                // The mapping follows the list order in lazyInit, so any label that is added,
                // removed or moved there must be matched here. Position 0 falls through to else
                // and gives 16f; tapping the second label gives 15f.
                1 -> 15f
                2 -> 14f
                3 -> 12f
                4 -> 10.5f
                5 -> 9f
                else -> 16f
            }
            EventBus.getDefault().post(DocTab2Event.sizeEvent(fontSize))
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_doc_tab2_size

    override fun lazyInit() {
        val fonts = arrayListOf("三号", "小三号", "四号", "小四号", "五号", "小五号")
        val sizeAdapter = SizeAdapter(fonts, 2)
        sizeAdapter.setOnItemClickListener(SizeClickListener(sizeAdapter))

        recycler_doc_tab2.also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.adapter = sizeAdapter
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }


}
