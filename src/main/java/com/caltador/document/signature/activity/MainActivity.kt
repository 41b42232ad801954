/*
 * Shows the saved signature documents in a two-column grid and lets the user import, open, share,
 * preview, rename and delete them. On start it asks for storage read permission. Once that is
 * granted, loadDocumentsIfPermitted fills the adapter from DocumentRepository, and
 * refreshEmptyState toggles the empty view after each change to the list. New images come from the
 * camera or gallery picker, get a name in a dialog and are saved through LitePal before being
 * appended. Tapping a card launches DocumentActivity, and the returned model overwrites the card
 * at signingPosition; sharing waits for an ad to close and then shares sharePath.
 */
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
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopups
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

import java.util.ArrayList

import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class MainActivity : BaseAdActivity() {

    private lateinit var adapter: DocumentAdapter
    /**
     * File path picked through the share action; onAdClosed shares it, so it has to be set before
     * checkLoginAndShowAd is called.
     */
    private var sharePath: String? = null
    /**
     * Set when the user is sent to the system app settings screen, so the next onResume retries
     * the load once and clears the flag.
     */
    private var settingsReturnPending = false
    /**
     * Position of the document opened for signing; the returned model replaces whatever sits at
     * that index.
     */
    private var signingPosition = 0
    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires. A result is applied only with RESULT_OK, non-null data and
     * a DocumentModel under the "Model" extra; anything else leaves the list unchanged.
     */
    private val documentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK && it.data != null) {
            val result = it.data!!.getSerializableExtra("Model")
            if (result != null && result is DocumentModel) {
                adapter.setData(signingPosition, result)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        initTopBarAndList()
        initAds()
    }

    override fun onAdClosed() {
        // Shares only when a path was recorded, so an ad closing with no pending share does
        // nothing here.
        if (!sharePath.isNullOrEmpty()) {
            FileShareUtil.shareFile(this, sharePath!!)
        }
    }

    override fun onResume() {
        super.onResume()
        if (settingsReturnPending) {
            settingsReturnPending = false
            loadDocumentsIfPermitted()
        }
    }

    private fun initTopBarAndList() {
        findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("文件列表")
        val leftImageButton = findViewById<QMUITopBarLayout>(R.id.topbar).addLeftImageButton(R.mipmap.ic_main_setting,
            R.id.top_bar_left_image)
        leftImageButton.setOnClickListener { startActivity<SettingActivity>() }

        val rightImageButton = findViewById<QMUITopBarLayout>(R.id.topbar).addRightImageButton(R.mipmap.ic_main_add,
            R.id.top_bar_right_image)
        rightImageButton.setOnClickListener { showAddSheet() }

        // 列表
        adapter = DocumentAdapter(ArrayList())
        // Only the iv_item2 view of a card opens the action popup; a tap anywhere else on the card
        // opens the document.
        adapter.addChildClickViewIds(R.id.iv_item2)
        // Highlights the card while its popup is open; the popup's onDismiss clears the highlight
        // again.
        adapter.setOnItemChildClickListener { _, view, position ->
            adapter.setSelectedPosition(position)
            showDocumentActions(view, position, adapter.getItem(position))
        }
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, DocumentActivity::class.java)
            intent.putExtra("Model", adapter.getItem(position))
            // The position is captured at click time.
            signingPosition = position
            documentLauncher.launch(intent)
        }
        findViewById<RecyclerView>(R.id.recycler_main).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_main).adapter = adapter
        (findViewById<RecyclerView>(R.id.recycler_main).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The list stays empty until READ_EXTERNAL_STORAGE is granted. A partial grant or any
        // denial, including a permanent one, shows the rationale with a shortcut to the settings
        // screen.
        val permissionRequest = XXPermissions.with(this)
        permissionRequest.permission(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionRequest.request(object : OnPermissionCallback {
            override fun onGranted(granted: MutableList<String>?, all: Boolean) {
                if (all) {
                    loadDocumentsIfPermitted()
                } else {
                    showPermissionRationale()
                }
            }

            override fun onDenied(denied: MutableList<String>?, never: Boolean) {
                showPermissionRationale()
            }
        })
    }

    private fun refreshEmptyState() {
        // Called after each load, insert and delete so the empty view matches the adapter; its
        // button opens the same add sheet as the top bar's right button.
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.empty_view).hide()
        } else {
            findViewById<QMUIEmptyView>(R.id.empty_view).show(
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
        bottomSheetDialog.setDismissWithAnimation(true)
        // The scan button only closes the sheet.
        bottomSheetDialog.findViewById<QMUIAlphaImageButton>(R.id.btn_scan)!!.setOnClickListener {
            bottomSheetDialog.cancel()
        }
        bottomSheetDialog.findViewById<QMUIAlphaImageButton>(R.id.btn_camera)!!
            .setOnClickListener {
                bottomSheetDialog.cancel()
                // Only the first picked item is used, and if BitmapUtils returns no file path the
                // import is silently dropped.
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .imageEngine(PictureImageLoader.getInstance())
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>) {
                            val path = BitmapUtils.getFilePath(result[0]) ?: return
                            // The name dialog is posted 200 ms later on a view of this activity
                            // instead of being opened inside the picker callback.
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
                // Single selection with crop and compression turned off, so the picked file is
                // used as it is.
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).apply {
                    isEnableCrop(false)
                    isCompress(false)
                    imageEngine(PictureImageLoader.getInstance())
                    theme(R.style.pictureSelectStyle)
                    selectionMode(PictureConfig.SINGLE)
                    forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>) {
                            val path = BitmapUtils.getFilePath(result[0]) ?: return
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

    private fun showImportNameDialog(path: String) {
        QMUIDialog.EditTextDialogBuilder(this).apply {
            setTitle("导入文件")
            setPlaceholder("请输入文件名")
            addAction("取消") { dialog, index -> dialog.dismiss() }
            addAction("确定") { dialog, index ->
                val text = editText.text.toString()
                // An empty name shows a toast and keeps the dialog open, because dismiss is called
                // only on the other branch.
                if (text.isEmpty()) {
                    Toast.makeText(this@MainActivity, "请输入文件名", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    val model = DocumentModel().apply {
                        this.path = path
                        title = text
                    }
                    // Persisted through LitePal before it joins the list; delete and rename later
                    // address the stored row by model.id.
                    model.save()
                    adapter.addData(model)
                    refreshEmptyState()
                }
            }
            show()
        }
    }

    private fun showDocumentActions(view: View, position: Int, model: DocumentModel) {
        // Each popup entry is 50 dp wide and 56 dp tall. The popup keeps 20 dp clear of the screen
        // edges and shows an overflow arrow when the four actions don't fit.
        val action = QMUIPopups.quickAction(this, QMUIDisplayHelper.dp2px(this, 50), QMUIDisplayHelper.dp2px(this, 56))
        action.shadow(false)
        action.bgColor(Color.parseColor("#F4F4F4"))
        action.showMoreArrowIfNeeded(true)
        action.radius(QMUIDisplayHelper.dp2px(this, 5))
        action.skinManager(QMUISkinManager.defaultInstance(this))
        action.edgeProtection(QMUIDisplayHelper.dp2px(this, 20))

        action.addAction(buildActionItem(R.mipmap.ic_main_op_share, "分享").apply {
            onClick { quickAction, _, _ ->
                quickAction.dismiss()
                sharePath = model.path
                // The share itself runs later, in onAdClosed.
                checkLoginAndShowAd(true, true)
            }
        })

        action.addAction(buildActionItem(R.mipmap.ic_main_op_preview, "预览").apply {
            onClick { quickAction, _, _ ->
                quickAction.dismiss()
                // Passes the model under the "Model" key, which is the extra PreviewActivity
                // reads.
                startActivity<PreviewActivity>("Model" to model)
            }
        })

        action.addAction(buildActionItem(R.mipmap.ic_main_op_rename, "重命名").apply {
            onClick { quickAction, _, _ ->
                quickAction.dismiss()
                showRenameDialog(position, model)
            }
        })

        action.addAction(buildActionItem(R.mipmap.ic_main_op_delete, "删除").apply {
            onClick { quickAction, _, _ ->
                quickAction.dismiss()
                QMUIDialog.MessageDialogBuilder(this@MainActivity).apply {
                    setMessage("确定删除文件：${model.title}？")
                    addAction("取消") { dialog, index ->
                        dialog.dismiss()
                    }
                    addAction("确定") { dialog, index ->
                        dialog.dismiss()
                        // The row is deleted by id and the same model instance is removed from the
                        // adapter, after which the empty view is rechecked.
                        LitePal.delete(DocumentModel::class.java, model.id.toLong())
                        adapter.remove(model)
                        refreshEmptyState()
                    }
                    show()
                }
            }
        })

        // Any dismissal, including one triggered by an action, clears the highlight set when the
        // popup opened.
        action.onDismiss { adapter.clearSelection() }
        action.show(view)
    }

    private fun buildActionItem(iconRes: Int, text: String): QMUIQuickAction.Action =
        QMUIQuickAction.Action().icon(iconRes)
            .text(text)
            .iconTintColorAttr(0)

    /**
     * Reuses the empty view as the permission notice. Its button opens this app's details page in
     * system settings and arms settingsReturnPending, so coming back retries the load.
     */
    private fun showPermissionRationale() {
        findViewById<QMUIEmptyView>(R.id.empty_view).show(
            false,
            "未授予访问权限，无法访问本地存储！",
            "您可以去系统权限管理打开权限！",
            "去开启权限"
        ) {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
            settingsReturnPending = true
        }
    }

    private fun loadDocumentsIfPermitted() {
        // Checks the permission again because this also runs from onResume after the settings
        // screen, where access may still be refused; in that case the list keeps its current
        // contents.
        if (XXPermissions.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // setNewInstance replaces the whole list, so earlier cards are dropped rather than
            // merged.
            adapter.setNewInstance(DocumentRepository.getExistingDocuments())
            refreshEmptyState()
        }
    }

    private fun showRenameDialog(position: Int, model: DocumentModel) {
        QMUIDialog.EditTextDialogBuilder(this).apply {
            setTitle("修改文件名")
            setPlaceholder("请输入文件名")
            setDefaultText(model.title)
            addAction("取消") { dialog, index ->
                dialog.dismiss()
            }
            addAction("确定") { dialog, index ->
                val text = editText.text.toString()
                if (text.isEmpty()) {
                    Toast.makeText(this@MainActivity, "请输入文件名", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    // Only the title column is written, keyed by model.id. The in-memory model is
                    // then updated and rebound at position, so the card shows the new name without
                    // a reload.
                    val values = ContentValues()
                    values.put("title", text)
                    LitePal.update(
                        DocumentModel::class.java, values, model.id.toLong()
                    )
                    model.title = text
                    adapter.setData(position, model)
                }
            }
            create().show()
        }

    }


    private fun initAds() {
        // Ads are skipped entirely when they are disabled or the user is VIP.
        if (!AdConfig.adEnabled || AdConfig.isVip) return
        AdManager.getInstance().apply {
            setActivity(this@MainActivity)
            loadFullScreenAd(false)
        }
        // The full-screen ad is loaded above and the banner goes into fl_ad; the full-screen ad is
        // shown right away only when downloadType is non-zero.
        AdManager.getInstance().apply {
            setActivity(this@MainActivity)
            showBannerAd(findViewById<FrameLayout>(R.id.fl_ad))
        }
        if (AdConfig.downloadType != 0) {
            loadAndShowFullScreen()
        }
    }
}
