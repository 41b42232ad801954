/*
 * Hand-written signature screen: the user draws on a GraffitiView, picks black, red or blue, and
 * taps the finish button to save the drawing as a PNG. saveSignature captures the view and writes
 * the file on a worker thread. It then returns the file path to the caller through setResult with
 * the "Path" extra. Colour taps go through onBtnClick, which moves the selected-colour mark and
 * clears the canvas.
 */
package com.caltador.document.signature.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Toast
import com.caltador.document.signature.App
import com.caltador.document.signature.R
import com.caltador.document.signature.ads.BaseAdActivity
import com.caltador.document.signature.helper.BitmapUtils
import com.caltador.document.signature.view.GraffitiView
import kotlinx.android.synthetic.main.activity_written_sign.*

class WrittenSignActivity : BaseAdActivity() {
    // Tracks the selected colour so onBtnClick can skip a tap on the colour already in use.
    private var currentColor = Color.BLACK //默认颜色

    private fun saveSignature() {
        // isPaint stops an empty canvas from being saved; without any strokes, only a toast is
        // shown.
        if (graffiti_view.isPaint) {
            showLoadingDialog("")
            // Capture and file writing run off the UI thread, and all dialog, toast and result
            // work goes back to it through runOnUiThread.
            Thread {
                val bitmap = BitmapUtils.captureView(graffiti_view)
                val path = BitmapUtils.saveBitmapAsPng(this, bitmap, App.getContext().writtenSignPath)
                runOnUiThread { // 生成签名图片成功
                    dismissLoadingDialog()
                    // A null path means the save failed. The screen stays open so the user can try
                    // again.
                    if (path == null) {
                        Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show()
                        return@runOnUiThread
                    }
                    val intent = Intent()
                    intent.putExtra("Path", path)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }.start()
        } else { // 显示一个Toast
            Toast.makeText(this, "您还未签名！", Toast.LENGTH_SHORT).show()
        }
    }

    private fun applyCurrentColor() {
        graffiti_view.setColor(currentColor)
        // This simulates a tap on tv_clear. If that view is wired to onBtnClick, its branch resets
        // the canvas and shows the hint again, so strokes in the old colour are thrown away.
        tv_clear.performClick()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_written_sign
    }

    override fun initViews() {
        val topBarBack = topBar.addLeftTextButton("取消", R.id.top_bar_left_text)
        topBarBack.setTextColor(Color.GRAY)
        topBarBack.setOnClickListener { finish() }
        val topBarFinish = topBar.addRightTextButton("完成", R.id.top_bar_right_text)
        topBarFinish.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary))
        topBarFinish.setOnClickListener { saveSignature() }
        graffiti_view.setColor(currentColor)
        graffiti_view.setWidth(20f)
        graffiti_view.setListener(object : GraffitiView.Listener {
            // Hides the hint at the first stroke; the clear branch shows it again.
            override fun onDraw() {
                tv_written_hint.visibility = View.GONE
            }
        })
        showBannerAd(bannerView)
    }

    private val redColor = Color.parseColor("#F90000")
    private val blueColor = Color.parseColor("#007AFF")

    fun onBtnClick(v: View) {
        if (v === round_color_black) {
            // Tapping the current colour again returns early, so the drawing is not cleared.
            if (currentColor == Color.BLACK) {
                return
            }
            currentColor = Color.BLACK
            iv_color_black.visibility = View.VISIBLE
            iv_color_red.visibility = View.GONE
            iv_color_blue.visibility = View.GONE
            applyCurrentColor()
        } else if (v === round_color_red) {
            if (currentColor == redColor) {
                return
            }
            currentColor = redColor
            iv_color_black.visibility = View.GONE
            iv_color_red.visibility = View.VISIBLE
            iv_color_blue.visibility = View.GONE
            applyCurrentColor()
        } else if (v === round_color_blue) {
            if (currentColor == blueColor) {
                return
            }
            currentColor = blueColor
            iv_color_black.visibility = View.GONE
            iv_color_red.visibility = View.GONE
            iv_color_blue.visibility = View.VISIBLE
            applyCurrentColor()
        } else if (v === tv_clear) {
            graffiti_view.reset()
            tv_written_hint.visibility = View.VISIBLE
        }
    }
}
