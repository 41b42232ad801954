package com.caltador.document.signature.activity

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.luck.picture.lib.l0
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import com.caltador.document.signature.R
import com.caltador.document.signature.d.DocumentAdapter
import com.caltador.document.signature.ads.AdConfig
import com.caltador.document.signature.ads.AdManager
import com.caltador.document.signature.ads.BaseAdActivity
import com.caltador.document.signature.entity.DocumentModel
import com.caltador.document.signature.helper.BitmapUtils
import com.caltador.document.signature.helper.DocumentRepository
import com.caltador.document.signature.helper.FileShareUtil
import com.caltador.document.signature.helper.PictureImageLoader

import f.b.a.d_2
import f.b.a.j_2
import f.c.a.n.h_2
import f.c.a.p.e_2

import java.util.ArrayList

import org.jetbrains.anko.startActivity
import org.litepal.LitePal

/**
 * Home screen listing saved documents in a two-column grid, with add, share, preview, rename and
 * delete actions on each item.
 */
class MainActivity : BaseAdActivity() {

    private lateinit var adapter: DocumentAdapter
    private var sharePath: String? = null
    /**
     * Set when the user is sent to system settings to grant storage access, so the list reloads
     * once on return.
     */
    private var settingsReturnPending = false

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        initTopBarAndList()
        initAds()
    }

    /**
     * Runs after an interstitial closes; shares only if a share path was recorded by the share
     * action.
     */
    override fun onAdClosed() {
        if (!sharePath.isNullOrEmpty()) {
            FileShareUtil.shareFile(this, sharePath!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared before reloading so later resumes, such as returning from preview, do not reload
        // the list again.
        if (settingsReturnPending) {
            settingsReturnPending = false
            loadDocumentsIfPermitted()
        }
    }

    private fun initTopBarAndList() {
        findViewById<QMUITopBarLayout>(R.id.topbar).x("文件列表")
        val leftImageButton = findViewById<QMUITopBarLayout>(R.id.topbar).t(R.mipmap.ic_main_setting,
            R.id.top_bar_left_image)
        leftImageButton.setOnClickListener { startActivity<SettingActivity>() }

        val rightImageButton = findViewById<QMUITopBarLayout>(R.id.topbar).v(R.mipmap.ic_main_add,
            R.id.top_bar_right_image)
        rightImageButton.setOnClickListener { showAddSheet() }

        // 列表
        adapter = DocumentAdapter(ArrayList())
        adapter.f(R.id.iv_item2)
        com.caltador.document.signature.R { _, view, position ->
            adapter.setSelectedPosition(position)
            showDocumentActions(view, position, adapter.z(position))
        }
        adapter.U { _, _, position ->
            val intent = Intent(this, DocumentActivity::class.java)
            intent.putExtra("Model", adapter.z(position))
            // A new launcher is registered on every item click, and the position is captured at
            // click time, so the returned model replaces whatever sits at that index.
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK && it.data != null) {
                    val result = it.data!!.getSerializableExtra("Model")
                    // The result is taken only when it is a DocumentModel; any other extra is
                    // ignored and the item stays unchanged.
                    if (result != null && result is DocumentModel) {
                        adapter.N(position, result)
                    }
                }
            }.launch(intent)
        }
        findViewById<RecyclerView>(R.id.recycler_main).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_main).adapter = adapter
        (findViewById<RecyclerView>(R.id.recycler_main).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Documents load only after storage read permission is granted; any denial shows the
        // rationale in the empty view.
        val permissionRequest = j_2.j(this)
        permissionRequest.g(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionRequest.h(object : d_2 {
            override fun a(granted: MutableList<String>?, all: Boolean) {
                if (all) {
                    loadDocumentsIfPermitted()
                } else {
                    showPermissionRationale()
                }
            }

            override fun b(denied: MutableList<String>?, never: Boolean) {
                showPermissionRationale()
            }
        })
    }

    /**
     * Shows the empty view with an add button whenever the adapter holds no items; otherwise it
     * hides it.
     */
    private fun refreshEmptyState() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.empty_view).H()
        } else {
            findViewById<QMUIEmptyView>(R.id.empty_view).L(
                false,
                "暂无文件",
                null,
                "添加文件"
            ) { showAddSheet() }
        }
    }

    private fun showAddSheet() {
        val bottomSheetDialog = BottomSheetDialog(this, R.style.CustomDialog)
        bottomSheetDialog.setContentView(R.layout.dialog_main_add)
        bottomSheetDialog.g(true)
        // The scan button only closes the sheet.
        bottomSheetDialog.findViewById<QMUIAlphaImageButton>(R.id.btn_scan)!!.setOnClickListener {
            bottomSheetDialog.cancel()
        }
        bottomSheetDialog.findViewById<QMUIAlphaImageButton>(R.id.btn_camera)!!
            .setOnClickListener {
                bottomSheetDialog.cancel()
                l0.a(this)
                    .d(com.luck.picture.lib.b1.a.q())
                    .a(object : com.luck.picture.lib.h1.j_2<com.luck.picture.lib.e1.a> {
                        override fun a(result: MutableList<com.luck.picture.lib.e1.a>) {
                            // Only the first picked item is used.
                            val path = BitmapUtils.getMediaPath(result[0])
                            // The name dialog is posted 200 ms later so it opens after the picker
                            // has returned and the sheet has closed.
                            findViewById<QMUITopBarLayout>(R.id.topbar).postDelayed({
                                showImportNameDialog(path)
                            }, 200)
                        }

                        override fun onCancel() {}
                    })
            }
        bottomSheetDialog.findViewById<QMUIAlphaImageButton>(R.id.btn_gallery)!!
            .setOnClickListener {
                bottomSheetDialog.cancel()
                l0.a(this).e(com.luck.picture.lib.b1.a.q()).apply {
                    d(false)
                    c(false)
                    b(PictureImageLoader.getInstance())
                    f(R.style.pictureSelectStyle)
                    e(1)
                    a(object : com.luck.picture.lib.h1.j_2<com.luck.picture.lib.e1.a> {
                        override fun a(result: MutableList<com.luck.picture.lib.e1.a>) {
                            val path = BitmapUtils.getMediaPath(result[0])
                            findViewById<QMUITopBarLayout>(R.id.topbar).postDelayed({
                                showImportNameDialog(path)
                            }, 200)
                        }

                        override fun onCancel() {}
                    })
                }
            }

        bottomSheetDialog.show()
    }

    /**
     * Saves a new record for the picked image under a non-empty name, then appends it to the list.
     */
    private fun showImportNameDialog(path: String) {
        b.a(this).apply {
            u("导入文件")
            F("请输入文件名")
            c("取消") { dialog, index -> dialog.dismiss() }
            c("确定") { dialog, index ->
                val text = D().text.toString()
                // An empty name keeps the dialog open and shows a toast.
                if (text.isEmpty()) {
                    Toast.makeText(this@MainActivity, "请输入文件名", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    val model = DocumentModel().apply {
                        this.path = path
                        title = text
                    }
                    // The record is saved before it is added to the adapter, so the item carries
                    // its stored id for later rename and delete.
                    model.save()
                    adapter.g(model)
                    refreshEmptyState()
                }
            }
            v()
        }
    }

    /**
     * The item stays highlighted while the popup is open; dismissing the popup clears the
     * selection.
     */
    private fun showDocumentActions(view: View, position: Int, model: DocumentModel) {
        val action = com.qmuiteam.qmui.widget.popup.c.a(this, e_2.a(this, 50), e_2.a(this, 56))
        action.Q(false)
        action.E(Color.parseColor("#F4F4F4"))
        action.d0(true)
        action.O(e_2.a(this, 5))
        action.k(h_2.h(this))
        action.I(e_2.a(this, 20))

        action.Y(buildActionItem(R.mipmap.ic_main_op_share, "分享").apply {
            onClick { quickAction, _, _ ->
                quickAction.b()
                // The path is stored first, because onAdClosed may share it after an interstitial
                // instead of now.
                sharePath = model.path
                shareDocument(true, true)
            }
        })

        action.Y(buildActionItem(R.mipmap.ic_main_op_preview, "预览").apply {
            onClick { quickAction, _, _ ->
                quickAction.b()
                startActivity<PreviewActivity>("Model" to model)
            }
        })

        action.Y(buildActionItem(R.mipmap.ic_main_op_rename, "重命名").apply {
            onClick { quickAction, _, _ ->
                quickAction.b()
                showRenameDialog(position, model)
            }
        })

        action.Y(buildActionItem(R.mipmap.ic_main_op_delete, "删除").apply {
            onClick { quickAction, _, _ ->
                quickAction.b()
                b.b_2(this@MainActivity).apply {
                    B("确定删除文件：${model.title}？")
                    c("取消") { dialog, index ->
                        dialog.dismiss()
                    }
                    c("确定") { dialog, index ->
                        dialog.dismiss()
                        // The row is deleted by id before the item leaves the adapter, and the
                        // empty state is then rechecked.
                        LitePal.delete(DocumentModel::class.java, model.id.toLong())
                        adapter.L(model)
                        refreshEmptyState()
                    }
                    v()
                }
            }
        })

        action.g { adapter.clearSelection() }
        action.c0(view)
    }

    private fun buildActionItem(iconRes: Int, text: String): QMUIQuickAction.Action =
        QMUIQuickAction.Action().icon(iconRes)
            .text(text)
            .iconTintColorAttr(0)

    private fun showPermissionRationale() {
        findViewById<QMUIEmptyView>(R.id.empty_view).L(
            false,
            "未授予访问权限，无法访问本地存储！",
            "您可以去系统权限管理打开权限！",
            "去开启权限"
        ) {
            // Opens this app's system settings page; NEW_TASK opens it as its own task.
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
            // The flag is set only after settings opens, so onResume checks permission again on
            // return.
            settingsReturnPending = true
        }
    }

    private fun loadDocumentsIfPermitted() {
        // Checks permission again because this also runs after returning from settings, where
        // access may still be denied.
        if (j_2.d(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            adapter.P(DocumentRepository.getDocuments())
            refreshEmptyState()
        }
    }

    /**
     * Writes only the title column by id, then updates the in-memory model and redraws that
     * position without reloading.
     */
    private fun showRenameDialog(position: Int, model: DocumentModel) {
        b.a(this).apply {
            u("修改文件名")
            F("请输入文件名")
            E(model.title)
            c("取消") { dialog, index ->
                dialog.dismiss()
            }
            c("确定") { dialog, index ->
                val text = D().text.toString()
                if (text.isEmpty()) {
                    Toast.makeText(this@MainActivity, "请输入文件名", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    val newModel = ContentValues()
                    newModel.put("title", text)
                    LitePal.update(
                        DocumentModel::class.java, newModel, model.id.toLong()
                    )
                    model.title = text
                    adapter.N(position, model)
                }
            }
            f().show()
        }

    }


    private fun initAds() {
        // When ads are disabled, neither interstitial nor banner is loaded.
        if (AdConfig.adsDisabled) return
        AdManager.getInstance().apply {
            setActivity(this@MainActivity)
            loadInterstitialAd(false)
        }
        AdManager.getInstance().apply {
            setActivity(this@MainActivity)
            loadBannerAd(findViewById<FrameLayout>(R.id.fl_ad))
        }
        // An ad type of 0 loads ads without showing one at startup.
        if (AdConfig.adType != 0) {
            showAd()
        }
    }
}
