/*
 * Shows one document image with zoom, loading the path of the DocumentModel passed as "Model" into
 * a PhotoView with Glide and putting its title in the top bar.
 */
package com.caltador.document.signature.activity

import android.widget.FrameLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.caltador.document.signature.R
import com.caltador.document.signature.ads.BaseAdActivity
import com.caltador.document.signature.entity.DocumentModel

import java.io.File

class PreviewActivity : BaseAdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_preview

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        val model = intent.getSerializableExtra("Model")
        // If the extra is missing or of the wrong type, or the file doesn't exist, the user gets a
        // toast and the screen closes; the return stops Glide from loading.
        if (model == null || model !is DocumentModel || !File(model.path).exists()) {
            Toast.makeText(this, "文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(model.title)
        Glide.with(this).load(model.path)
            .into(findViewById<PhotoView>(R.id.photo_view))

        showBannerAd(findViewById<FrameLayout>(R.id.fl_ad))
    }
}
