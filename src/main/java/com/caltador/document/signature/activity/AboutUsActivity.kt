/*
 * Fills a fixed about screen: a titled top bar whose back button acts like the system back key,
 * the launcher icon with rounded corners, a hard-coded version label, the customer service QQ
 * number from AppConfig and a fixed note on service hours.
 */
package com.caltador.document.signature.activity

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.caltador.document.signature.R
import com.caltador.document.signature.ViewIds
import com.caltador.document.signature.e.BaseActivity
import com.caltador.document.signature.config.AppConfig

class AboutUsActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    /**
     * The lint warning is suppressed because the version and contact texts are set from literals
     * and concatenation rather than string resources.
     */
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("关于我们")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { onBackPressed() }

        // RoundedCorners takes its radius in pixels, so the rounding looks smaller on denser
        // screens.
        Glide.with(this).load(R.mipmap.ic_launcher).apply(RequestOptions.bitmapTransform(RoundedCorners(15)))
            .into(findViewById<ImageView>(ViewIds.ivLogo))
        findViewById<TextView>(ViewIds.tvAppVersion).text = "V1.2"
        findViewById<TextView>(ViewIds.tvCustomerService).text = "客服QQ: " + AppConfig.CUSTOMER_SERVICE_QQ
        findViewById<TextView>(ViewIds.tvServiceDes).text =
            "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
    }

}
