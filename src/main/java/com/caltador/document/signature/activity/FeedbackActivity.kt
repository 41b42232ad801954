/*
 * Shows a feedback screen where both the back button and the submit button close it; submit first
 * shows a long thank-you toast.
 */
package com.caltador.document.signature.activity

import android.widget.TextView
import android.widget.Toast

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.caltador.document.signature.R
import com.caltador.document.signature.ViewIds
import com.caltador.document.signature.e.BaseActivity

class FeedbackActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("给点意见")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }

        findViewById<TextView>(ViewIds.tvSubmit).setOnClickListener {
            // A toast is shown by the system, so it stays visible after finish() closes this
            // activity.
            Toast.makeText(this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show()
            finish()
        }
    }

}
