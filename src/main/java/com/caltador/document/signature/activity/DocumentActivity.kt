/*
 * Lets the user place stickers on a document image and save the merged result: drawn signatures,
 * typed text, a formatted date or a gallery image. Button and list handlers record the pending
 * action in currentTab and then call onAdClosed, which is the one dispatcher that carries it out.
 * The save action instead goes through the inherited checkLoginAndShowAd. The panels for tabs 1, 2
 * and 4 open and close on each click, and selectTab closes the panel that was open before. Style
 * fragments post DocTab2Event messages that restyle the text or date preview, and confirmed
 * stickers copy that preview's size and typeface.
 */
package com.caltador.document.signature.activity

import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.caltador.document.signature.App
import com.caltador.document.signature.R
import com.caltador.document.signature.ViewIds
import com.caltador.document.signature.ads.BaseAdActivity
import com.caltador.document.signature.d.DocImageAdapter
import com.caltador.document.signature.d.DocumentPagerAdapter
import com.caltador.document.signature.e.BaseFragment
import com.caltador.document.signature.entity.DocTab2Event
import com.caltador.document.signature.entity.DocumentModel
import com.caltador.document.signature.helper.BitmapUtils
import com.caltador.document.signature.helper.FileShareUtil
import com.caltador.document.signature.helper.PictureImageLoader
import com.caltador.document.signature.tab.ColorFragment
import com.caltador.document.signature.tab.FontFragment
import com.caltador.document.signature.tab.FormatFragment
import com.caltador.document.signature.tab.SizeFragment
import com.caltador.document.signature.tab.StyleFragment
import com.caltador.document.signature.view.stickers.DrawableSticker
import com.caltador.document.signature.view.stickers.StickerUtils
import com.caltador.document.signature.view.stickers.StickerView
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

/**
 * Silences deprecation warnings for the class, such as the one for the untyped
 * getSerializableExtra used to read the model.
 */
@Suppress("DEPRECATION")
class DocumentActivity : BaseAdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_document

    /**
     * Text stickers and date stickers keep separate colours, so a colour change in one panel
     * leaves the other's next sticker unchanged.
     */
    private var textColor = Color.BLACK
    private var dateColor = Color.BLACK
    /**
     * The last style chosen for the text signature; a FONT event reapplies it, so switching font
     * keeps bold or italic.
     */
    private var typefaceStyle = Typeface.NORMAL
    /**
     * The panel tab most recently opened through selectTab; a back press closes this one first.
     */
    private var selectedTab: QMUIAlphaImageButton? = null
    /**
     * The current date pattern; FORMAT events replace it and re-apply it to format, which both the
     * date picker callback and initDateTabs use.
     */
    private var datePattern = "yyyy年MM月dd日"
    private val format = SimpleDateFormat(datePattern, Locale.CHINA)
    /**
     * The date shown in the date panel; it starts at the current time and only the date picker
     * changes it.
     */
    private var calendarCurr = Calendar.getInstance()
    /**
     * Assigned in initViews before any other use; without a usable model the activity finishes and
     * this is never assigned.
     */
    private lateinit var documentModel: DocumentModel

    /**
     * The text to turn into a sticker, filled by whichever ran last of the text confirm button and
     * the date confirm button.
     */
    private var signText: String? = null
    /**
     * Path of the saved signature picked from the list; a null or empty value means a new
     * signature has to be drawn.
     */
    private var signaturePath: String? = null

    /**
     * Tells onAdClosed which action to perform: a tab button, a confirm button, or the sticker
     * view for saving.
     */
    private var currentTab: View? = null

    /**
     * Lists saved signature image paths, starting with one blank entry ahead of the files found on
     * disk.
     */
    private lateinit var tab1Adapter: DocImageAdapter

    /**
     * Registered once; a signature drawn in WrittenSignActivity joins the list and becomes a
     * sticker.
     */
    private val signatureLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        object : ActivityResultCallback<ActivityResult> {
            // Only a successful result with a non-empty Path extra is used; backing out of the
            // drawing screen changes nothing. Being a property initializer, the launcher is
            // registered during construction, which the activity-result API requires before the
            // activity starts.
            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == RESULT_OK && result.data != null) {
                    val path =
                        result.data!!.getStringExtra("Path")
                    if (!path.isNullOrEmpty()) {
                        // The new signature is appended to the list and scrolled into view, then
                        // decoded straight into a sticker.
                        tab1Adapter.addData(path)
                        findViewById<RecyclerView>(ViewIds.recycler_tab1).smoothScrollToPosition(tab1Adapter.itemCount - 1)
                        findViewById<StickerView>(ViewIds.doc_sticker_view).addSticker(
                            DrawableSticker(
                                BitmapDrawable(resources,
                                    BitmapFactory.decodeFile(path))
                            )
                        )
                        // Clicking tab1 flips its selected state, which closes the signature panel
                        // if it is open.
                        findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1).performClick()
                    }
                }
            }

        })

    override fun initViews() {
        // Requires a DocumentModel whose file still exists. Otherwise the activity shows an error
        // toast and finishes, and the return stops the setup below from touching the unassigned
        // documentModel.
        val model = intent.getSerializableExtra("Model")
        if (model is DocumentModel && File(model.path).exists()) {
            documentModel = model
        } else {
            Toast.makeText(this, "文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle(documentModel.title)

        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        // The right-hand text button starts confirmSave.
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightTextButton("完成", R.id.top_bar_right_text)
            .setOnClickListener { confirmSave() }

        // Glide loads the page asynchronously, while getImageSize reads its pixel dimensions for
        // the layout fit below.
        Glide.with(this)
            .load(documentModel.path)
            .into(findViewById<ImageView>(ViewIds.iv_doc))
        val imageSize = BitmapUtils.getImageSize(documentModel.path)

        // Posted so it runs after layout, when fl_doc has its real width and height. It fits the
        // image inside the frame and keeps its aspect ratio. The sticker view and the image view
        // get the same size, so sticker positions line up with the page. Example: a 1000x2000
        // image has a ratio of 0.5. The 1080x1600 frame has 0.675, so the image is relatively
        // taller: height becomes 1600 and width 1600*0.5 = 800.
        findViewById<FrameLayout>(ViewIds.fl_doc).post {
            val params = findViewById<StickerView>(ViewIds.doc_sticker_view).layoutParams
            val ratio = imageSize[0].toFloat() / imageSize[1]
            // An image relatively wider than the frame is limited by the frame's width; otherwise
            // it is limited by the height.
            if (ratio > findViewById<FrameLayout>(ViewIds.fl_doc).width.toFloat() / findViewById<FrameLayout>(ViewIds.fl_doc).height) {
                params.width = findViewById<FrameLayout>(ViewIds.fl_doc).width
                params.height =
                    (findViewById<FrameLayout>(ViewIds.fl_doc).width / ratio).toInt()
            } else {
                params.width =
                    (findViewById<FrameLayout>(ViewIds.fl_doc).height * ratio).toInt()
                params.height = findViewById<FrameLayout>(ViewIds.fl_doc).height
            }
            findViewById<StickerView>(ViewIds.doc_sticker_view).layoutParams = params

            val imageParams = findViewById<ImageView>(ViewIds.iv_doc).layoutParams
            imageParams.width = params.width
            imageParams.height = params.height
            findViewById<ImageView>(ViewIds.iv_doc).layoutParams = imageParams
        }

        initTabs()

        // Inherited ad helper, given the banner container.
        showBannerThenFullScreen(findViewById<FrameLayout>(ViewIds.fl_banner))
    }

    /**
     * A back press first closes an open panel. With no panel open, existing stickers trigger an
     * exit confirmation, and with no stickers the activity exits normally.
     */
    override fun doOnBackPressed() {
        if (selectedTab != null && selectedTab?.isSelected == true) {
            selectedTab?.performClick()
        } else {
            // Any sticker on the page counts as unsaved work, because a successful save finishes
            // the activity.
            if (!findViewById<StickerView>(ViewIds.doc_sticker_view).isNoneSticker) {
                val builder = QMUIDialog.MessageDialogBuilder(this)
                builder.setMessage("您还未保存文件，确定要退出吗？")
                builder.addAction("取消", DialogDismissListener)
                builder.addAction("确定", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        exitWithoutConfirm()
                    }
                })
                builder.show()
            } else {
                super.doOnBackPressed()
            }
        }
    }

    /**
     * Calls the base back handling directly and skips this class's confirmation; calling
     * doOnBackPressed here would show the dialog again.
     */
    private fun exitWithoutConfirm() {
        super.doOnBackPressed()
    }

    /**
     * Performs the action recorded in currentTab, comparing it by identity with the views looked
     * up by id.
     */
    override fun onAdClosed() {
        if (currentTab == findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1)) {
            // A null or blank path (the leading blank list entry) opens the drawing screen, whose
            // result arrives in signatureLauncher. Otherwise the saved file is decoded into a
            // sticker and the panel is toggled shut.
            if (signaturePath.isNullOrEmpty()) {
                val intent = Intent(this, WrittenSignActivity::class.java)
                signatureLauncher.launch(intent)
            } else {
                findViewById<StickerView>(ViewIds.doc_sticker_view)
                    .addSticker(
                        DrawableSticker(
                            BitmapDrawable(resources,
                                BitmapFactory.decodeFile(signaturePath))
                        )
                    )
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1).performClick()
            }
        } else if (currentTab == findViewById<QMUIAlphaImageButton>(ViewIds.ib_text_sign_ok)) {
            // The sticker copies the edit field's current text size and typeface, so it matches
            // the preview that the panel's fragments styled; textColor supplies the colour.
            StickerUtils.addTextSticker(findViewById<StickerView>(ViewIds.doc_sticker_view),
                signText,
                textColor,
                findViewById<EditText>(ViewIds.et_text_sign).textSize,
                findViewById<EditText>(ViewIds.et_text_sign).typeface)
            // After the sticker is added, the keyboard is hidden, the text panel is toggled shut
            // and the field is cleared for the next signature.
            QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(ViewIds.et_text_sign))
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab2).performClick()
            findViewById<EditText>(ViewIds.et_text_sign).setText("")
        } else if (currentTab == findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab3)) {    //图片tab
            // Closes any open panel, then opens the gallery picker for a single image with
            // cropping and compression turned off.
            selectTab(findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab3))
            val selector: PictureSelectionModel = PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
            selector.isEnableCrop(false)
            selector.isCompress(false)
            selector.imageEngine(PictureImageLoader.getInstance())
            selector.theme(R.style.pictureSelectStyle)
            selector.selectionMode(PictureConfig.SINGLE)
            selector.forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    // Uses the first selected item; if no file path can be resolved, nothing is
                    // added. Cancelling does nothing.
                    val path = BitmapUtils.getFilePath(result[0]) ?: return
                    findViewById<StickerView>(ViewIds.doc_sticker_view).addSticker(
                        DrawableSticker(
                            BitmapDrawable(resources,
                                BitmapFactory.decodeFile(path))
                        )
                    )
                }

                override fun onCancel() {
                }
            })
        } else if (currentTab == findViewById<QMUIAlphaImageButton>(ViewIds.ib_date_ok)) {
            // Here signText holds the date string captured by the date confirm button; it is drawn
            // with dateColor and the date label's size and typeface.
            StickerUtils.addTextSticker(
                findViewById<StickerView>(ViewIds.doc_sticker_view),
                signText,
                dateColor,
                findViewById<TextView>(ViewIds.tv_date).textSize, findViewById<TextView>(ViewIds.tv_date).typeface
            )
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4).performClick()
        } else if (currentTab == findViewById<StickerView>(ViewIds.doc_sticker_view)) {
            // Save: the sticker view is locked so stickers cannot be moved while a worker thread
            // renders it.
            showLoadingDialog("")
            findViewById<StickerView>(ViewIds.doc_sticker_view).setLocked(true)
            Thread(Runnable {
                // The page and the rendered sticker layer are merged by overlayBitmap and written
                // as a JPEG. All three bitmaps are recycled after the write, so none may be used
                // later.
                val originalBitmap = BitmapFactory.decodeFile(documentModel.path)
                val outBitmap = findViewById<StickerView>(ViewIds.doc_sticker_view).createBitmap()
                val resultBitmap = BitmapUtils.overlayBitmap(
                    originalBitmap!!,
                    outBitmap
                )
                val savedPath = BitmapUtils.saveBitmapAsJpg(this, resultBitmap)
                originalBitmap.recycle()
                outBitmap.recycle()
                resultBitmap.recycle()
                // A failed write leaves the record and the editor as they were.
                if (savedPath == null) {
                    runOnUiThread {
                        dismissLoadingDialog()
                        findViewById<StickerView>(ViewIds.doc_sticker_view).setLocked(false)
                        Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show()
                    }
                    return@Runnable
                }
                // On success the model and its LitePal row, matched by id, both get the new path,
                // and the updated model goes back to the caller as the activity result.
                documentModel.path = savedPath
                val values = ContentValues()
                values.put("path", documentModel.path)
                LitePal.update(
                    DocumentModel::class.java,
                    values,
                    documentModel.id
                )
                runOnUiThread {
                    dismissLoadingDialog()
                    Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show()
                    val intent = Intent()
                    intent.putExtra("Model", documentModel)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }).start()
        }
    }

    /**
     * With no stickers nothing is saved. Otherwise the save is recorded in currentTab and handed
     * to the inherited checkLoginAndShowAd; this class does not call onAdClosed for the save
     * itself.
     */
    private fun confirmSave() {
        if (findViewById<StickerView>(ViewIds.doc_sticker_view).isNoneSticker) {
            Toast.makeText(this, "没有更改，无需保存！", Toast.LENGTH_SHORT).show()
            return
        }
        currentTab = findViewById<StickerView>(ViewIds.doc_sticker_view)
        checkLoginAndShowAd(false, false)
    }

    /**
     * Tabs 1, 2 and 4 toggle their panel: each click flips isSelected, swaps the icon and shows or
     * hides the panel, and opening one closes another through selectTab. Tab 3 has no panel and
     * starts its gallery action at once.
     */
    fun onBtnClick(v: View) {
        if (v == findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1)) {
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1).isSelected =
                !findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1).isSelected
            if (findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1).isSelected) {
                selectTab(findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1))
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1)
                    .setImageResource(R.mipmap.ic_doc_tab1_select)
                findViewById<RecyclerView>(ViewIds.recycler_tab1).visibility = View.VISIBLE
            } else {
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1)
                    .setImageResource(R.mipmap.ic_doc_tab1)
                findViewById<RecyclerView>(ViewIds.recycler_tab1).visibility = View.GONE
            }
        } else if (v == findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab2)) {
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab2).isSelected =
                !findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab2).isSelected
            if (findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab2).isSelected) {
                selectTab(findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab2))
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab2)
                    .setImageResource(R.mipmap.ic_doc_tab2_select)
                findViewById<LinearLayout>(ViewIds.ll_text_sign).visibility = View.VISIBLE
            } else {
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab2)
                    .setImageResource(R.mipmap.ic_doc_tab2)
                findViewById<LinearLayout>(ViewIds.ll_text_sign).visibility = View.GONE
            }
        } else if (v == findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab3)) {
            // Tab 3 runs its action through onAdClosed first and only then asks for a full-screen
            // ad.
            currentTab = findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab3)
            onAdClosed()
            tryShowFullScreen()
        } else if (v == findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4)) {
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4).isSelected =
                !findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4).isSelected
            if (findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4).isSelected) {
                selectTab(findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4))
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4)
                    .setImageResource(R.mipmap.ic_doc_tab4_select)
                findViewById<LinearLayout>(ViewIds.ll_date).visibility = View.VISIBLE
            } else {
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4)
                    .setImageResource(R.mipmap.ic_doc_tab4)
                findViewById<LinearLayout>(ViewIds.ll_date).visibility = View.GONE
            }
        } else if (v == findViewById<TextView>(ViewIds.tv_date)) {
            // The picker opens at the stored date. DatePickerDialog months are zero-based like
            // Calendar's, so the callback's month goes straight into calendarCurr through
            // set(year, month, day) before the label is reformatted.
            DatePickerDialog(
                this,
                { _, year, month, dayOfMonth ->
                    calendarCurr[year, month] = dayOfMonth
                    findViewById<TextView>(ViewIds.tv_date).setText(format.format(calendarCurr.time))
                },
                calendarCurr[Calendar.YEAR],
                calendarCurr[Calendar.MONTH],
                calendarCurr[Calendar.DATE]
            ).show()
        }
    }

    /**
     * If a different panel is open, clicking it again toggles it shut; the given tab then becomes
     * the one a back press closes.
     */
    private fun selectTab(tab: QMUIAlphaImageButton) {
        if (selectedTab != tab && selectedTab?.isSelected == true) {
            selectedTab?.performClick()
        }
        selectedTab = tab
    }

    private fun initTabs() {
        initTab1()
        initTextSignTabs()
        initDateTabs()
    }

    private fun initTab1() {
        // The single blank entry stays first, and saved signatures are appended after it.
        tab1Adapter = DocImageAdapter(mutableListOf(""))
        tab1Adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                currentTab = findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab1)
                // The clicked entry's path becomes signaturePath, so onAdClosed either opens the
                // drawing screen or adds that signature.
                signaturePath = tab1Adapter.getItem(position)
                onAdClosed()
                tryShowFullScreen()
            }
        })
        // Only the iv_item2 child starts deletion, and only after confirmation.
        tab1Adapter.addChildClickViewIds(R.id.iv_item2)
        tab1Adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val builder = QMUIDialog.MessageDialogBuilder(this@DocumentActivity)
                builder.setMessage("确定删除此签名？")
                builder.addAction("取消", CancelDismissListener)
                builder.addAction("确定", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        // The position captured at the child click is read inside the dialog; the
                        // file is deleted from storage and the entry is removed from the list by
                        // value.
                        val path = tab1Adapter.getItem(position)
                        FileShareUtil.deleteFile(path)
                        tab1Adapter.remove(path)
                    }

                })
                builder.show()
            }

        })
        findViewById<RecyclerView>(ViewIds.recycler_tab1).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.recycler_tab1).adapter = tab1Adapter
        // Each file in the written-signature folder becomes an entry. File.list returns null when
        // the folder is missing or unreadable, and then the list keeps only its blank entry.
        val writtenPath = App.getContext().getWrittenSignPath()
        val list = File(writtenPath).list()
        val paths: MutableList<String> = ArrayList()
        if (list != null && list.isNotEmpty()) {
            for (fileName in list) {
                paths.add("$writtenPath/$fileName")
            }
        }
        if (paths.isNotEmpty()) {
            tab1Adapter.addData(paths)
        }
    }

    private fun initTextSignTabs() {
        // The text panel's pager hosts four style fragments with their tab titles, and
        // setupWithViewPager labels the tabs from the adapter.
        val fragmentAdapter = DocumentPagerAdapter(
            supportFragmentManager,
            arrayListOf<BaseFragment>(
                FontFragment(),
                ColorFragment(),
                StyleFragment(),
                SizeFragment()
            ),
            arrayListOf("字体", "字色", "样式", "大小")
        )
        findViewById<ViewPager>(ViewIds.vp_text_sign).adapter = fragmentAdapter
        findViewById<TabLayout>(ViewIds.tab_text_sign).setupWithViewPager(findViewById<ViewPager>(ViewIds.vp_text_sign))

        // Empty text only shows a toast; otherwise the text is kept in signText and the
        // text-sticker action runs.
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_text_sign_ok).setOnClickListener {
            signText = findViewById<EditText>(ViewIds.et_text_sign).text.toString()
            if (signText.isNullOrEmpty()) {
                Toast.makeText(this, "请输入文字签名！", Toast.LENGTH_SHORT).show()
            } else {
                currentTab = findViewById<QMUIAlphaImageButton>(ViewIds.ib_text_sign_ok)
                onAdClosed()
                tryShowFullScreen()
            }
        }
    }

    private fun initDateTabs() {
        // The date panel shares the colour, style and size fragments but uses FormatFragment in
        // place of the font choice.
        val fragmentAdapter = DocumentPagerAdapter(
            supportFragmentManager,
            arrayListOf<BaseFragment>(
                FormatFragment(),
                ColorFragment(),
                StyleFragment(),
                SizeFragment()
            ),
            arrayListOf("格式", "颜色", "样式", "大小")
        )
        findViewById<ViewPager>(ViewIds.vp_date).adapter = fragmentAdapter
        findViewById<TabLayout>(ViewIds.tab_date).setupWithViewPager(findViewById<ViewPager>(ViewIds.vp_date))

        findViewById<QMUIAlphaImageButton>(ViewIds.ib_date_ok).setOnClickListener {
            currentTab = findViewById<QMUIAlphaImageButton>(ViewIds.ib_date_ok)
            // The date label's current text, already formatted, becomes the sticker text.
            signText = findViewById<TextView>(ViewIds.tv_date).text.toString()
            onAdClosed()
            tryShowFullScreen()
        }
        // Shows the current date in the initial pattern.
        findViewById<TextView>(ViewIds.tv_date).text = format.format(calendarCurr.time)
    }

    /**
     * Receives style changes on the main thread. While tab 4 is selected, SIZE, COLOR and STYLE go
     * to the date label, and otherwise to the text field. FONT always targets the text field and
     * FORMAT always the date.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(tab2Event: DocTab2Event?) {
        if (tab2Event == null) return
        when (tab2Event.tag) {
            "FONT" -> findViewById<EditText>(ViewIds.et_text_sign).typeface =
                Typeface.create(tab2Event.textFont, typefaceStyle)
            "SIZE" -> if (findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4).isSelected) {
                findViewById<TextView>(ViewIds.tv_date).textSize = tab2Event.textSize
            } else {
                findViewById<EditText>(ViewIds.et_text_sign).textSize = tab2Event.textSize
            }
            "COLOR" -> if (findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4).isSelected) {
                dateColor = tab2Event.textColor
                findViewById<TextView>(ViewIds.tv_date).setTextColor(dateColor)
            } else {
                textColor = tab2Event.textColor
                findViewById<EditText>(ViewIds.et_text_sign).setTextColor(textColor)
                findViewById<EditText>(ViewIds.et_text_sign).setHintTextColor(textColor)
            }
            "STYLE" -> {
                // Maps the event's style code: 1 is bold, 2 italic, 3 bold italic, and any other
                // value normal.
                val style = when (tab2Event.textStyle) {
                    1 -> Typeface.BOLD
                    2 -> Typeface.ITALIC
                    3 -> Typeface.BOLD_ITALIC
                    else -> Typeface.NORMAL
                }
                if (findViewById<QMUIAlphaImageButton>(ViewIds.ib_doc_tab4).isSelected) {
                    // A null family with a style gives the date label the default font in that
                    // style.
                    findViewById<TextView>(ViewIds.tv_date).setTypeface(null, style)
                } else {
                    // For the text field the style is kept in typefaceStyle and layered on the
                    // current typeface, so a later FONT event keeps it.
                    typefaceStyle = style
                    findViewById<EditText>(ViewIds.et_text_sign).typeface =
                        Typeface.create(findViewById<EditText>(ViewIds.et_text_sign).typeface, typefaceStyle)
                }
            }
            "FORMAT" -> {
                // The pattern must be non-null, or the !! throws. applyPattern changes the shared
                // format, so later date picks also use the new pattern.
                datePattern = tab2Event.pattern!!
                format.applyPattern(datePattern)
                findViewById<TextView>(ViewIds.tv_date).text = format.format(calendarCurr.time)
            }
        }
    }

}
