/*
 * Shows one of three bundled HTML pages in a WebView, picked by the integer "type" extra that
 * start() puts on the launch intent. The same value chooses both which asset loads and which
 * script calls run once it finishes loading. Those calls fill in the company name, app name and
 * contact details.
 */
package com.caltador.document.signature.activity

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.caltador.document.signature.R
import com.caltador.document.signature.account.QqConfigLoader
import com.caltador.document.signature.e.BaseActivity
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity

class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // A missing extra defaults to 0, the first page. Any value outside 0–2 falls through to
        // the else branch below.
        val type = intent.getIntExtra("type", 0)
        // JavaScript must be on for the evaluateJavascript calls in onPageFinished to run the
        // page's own functions.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {

            // The client is set before loadUrl, so this callback is in place when the page
            // finishes. The injected calls expect the loaded page to define these functions.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')") {}
                webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')") {}
                webView.evaluateJavascript("setQQ('service@mail.example')") {}
                // Only the purchase page (type 2) gets the extra content and the QQ number.
                if (type == 2) {
                    webView.evaluateJavascript("setVipContent('电子签名、真人手写、一键导出、无广告打扰')") {}
                    webView.evaluateJavascript("setqq('" + QqConfigLoader.qqNumber + "')") {}
                }
            }
        }
        when (type) {
            0 -> {
                topBar.setTitle("隐私政策")
                webView.loadUrl("file:///android_asset/privacy_policy.html")
            }
            1 -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
            2 -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context is ignored silently and nothing is started.
            if (context == null) {
                return
            }
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }
}
