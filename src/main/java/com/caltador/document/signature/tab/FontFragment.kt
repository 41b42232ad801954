/*
 * Lists the fonts bundled in the assets fonts folder in a five-column grid and broadcasts a
 * Typeface for the tapped cell. Index 0 is always the empty path, so the grid has one more cell
 * than the folder has files. A tap marks the cell as selected, turns its path into a Typeface and
 * posts it through the default EventBus.
 */
package com.caltador.document.signature.tab

import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.caltador.document.signature.R
import com.caltador.document.signature.d.FontAdapter
import com.caltador.document.signature.e.BaseFragment
import com.caltador.document.signature.entity.DocTab2Event
import kotlinx.android.synthetic.main.fragment_doc_tab2_font.*
import org.greenrobot.eventbus.EventBus

class FontFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_doc_tab2_font

    override fun lazyInit() {
        // An empty entry stands for the default typeface
        val fontPaths = arrayListOf("")
        // assets.list returns bare file names, so each one gets the folder prefix to form a path
        // that createFromAsset accepts; the !! throws if the listing comes back null.
        requireContext().assets.list("fonts")!!.forEach {
            fontPaths.add("fonts/$it")
        }

        val fontAdapter = FontAdapter(fontPaths)

        fontAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                fontAdapter.setSelectedPosition(position)

                val fontPath = fontAdapter.getItem(position)
                val typeface = if (fontPath.isEmpty()) {
                    Typeface.DEFAULT
                } else {
                    // A new Typeface is built from the asset each time a non-empty entry is
                    // tapped.
                    Typeface.createFromAsset(requireContext().assets, fontPath)
                }
                EventBus.getDefault().post(DocTab2Event.fontEvent(typeface))
            }

        })

        recycler_doc_tab2.also {
            it.layoutManager = GridLayoutManager(context, 5)
            it.adapter = fontAdapter
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

}
