/*
 * Shows a horizontal row of thirteen color swatches and broadcasts the one the user taps. lazyInit
 * builds the color list, wraps it in a ColorAdapter and attaches a ColorClickListener that holds
 * that same adapter. A tap first marks the position as selected in the adapter, then reads the
 * color int at that position and posts it as a DocTab2Event on the default EventBus, so
 * subscribers get the choice without holding a reference to this fragment.
 */
package com.caltador.document.signature.tab

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.caltador.document.signature.R
import com.caltador.document.signature.d.ColorAdapter
import com.caltador.document.signature.e.BaseFragment
import com.caltador.document.signature.entity.DocTab2Event
import kotlinx.android.synthetic.main.fragment_doc_tab2_color.*
import org.greenrobot.eventbus.EventBus

class ColorFragment : BaseFragment() {

    /**
     * The item is read from the ColorAdapter given at construction, not from the generic adapter
     * passed to onItemClick.
     */
    class ColorClickListener(private val colorAdapter: ColorAdapter) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            colorAdapter.setSelectedPosition(position)

            val color = colorAdapter.getItem(position)
            EventBus.getDefault().post(DocTab2Event.colorEvent(color))
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_doc_tab2_color

    private fun buildColors(): ArrayList<Int> {
        // Colors are packed ARGB ints, and Color.parseColor makes a six-digit hex string fully
        // opaque; position 0 is black.
        return arrayListOf(
            Color.BLACK,
            Color.parseColor("#F90000"),
            Color.parseColor("#007AFF"),
            Color.parseColor("#D84528"),
            Color.parseColor("#EBB75B"),
            Color.parseColor("#4CA732"),
            Color.parseColor("#5FC4EE"),
            Color.parseColor("#3773EB"),
            Color.parseColor("#1334B6"),
            Color.parseColor("#8559E8"),
            Color.parseColor("#E697EF"),
            Color.parseColor("#E16E8B"),
            Color.parseColor("#D93BAE")
        )
    }

    override fun lazyInit() {

        val colorAdapter = ColorAdapter(buildColors())
        colorAdapter.setOnItemClickListener(ColorClickListener(colorAdapter))
        recycler_doc_tab2.also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.adapter = colorAdapter
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }
}
