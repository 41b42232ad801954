/*
 * Shows three membership plans loaded from the server, lets the user pick one, takes payment
 * through WechatPayTools, then reports the order to the server and saves the returned user. The
 * flow is initViews → loadVipList → updatePriceViews for display, then viewClick for selection,
 * and for the pay button findSelectedPrice → startWechatPay → WechatPayResultTask → updateVip →
 * one of the two callbacks → onVipOpened. The selected plan name (curVipType), the loaded plans
 * (vipList), the retry budget (retryCount) and the order number (orderNo) are shared across these
 * steps. The order can be reported up to four times: once, then three retries one second apart.
 */
package com.caltador.document.signature.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import com.caltador.document.signature.App
import com.caltador.document.signature.R
import com.caltador.document.signature.account.UserManager
import com.caltador.document.signature.account.VipNames
import com.caltador.document.signature.ads.AdConfig
import com.caltador.document.signature.activity.PrivacyActivity
import com.caltador.document.signature.e.BaseActivity
import com.caltador.document.signature.helper.PriceUtils
import com.caltador.document.signature.loginAndVip.model.ApiModel
import com.caltador.document.signature.loginAndVip.model.User
import com.caltador.document.signature.loginAndVip.model.VipConfigModel
import com.caltador.document.signature.loginAndVip.model.VipGoodsModel
import com.caltador.document.signature.loginAndVip.wechatpay.WechatModel
import com.caltador.document.signature.loginAndVip.wechatpay.WechatPayTools
import io.reactivex.rxjava3.functions.Consumer
import rxhttp.wrapper.param.RxHttp

class VipActivity : BaseActivity() {
    /**
     * Holds the selected plan's product name. It is matched against productName in
     * findSelectedPrice and updatePriceViews, and mapped through VipNames.vipCode in updateVip. It
     * is assigned in initViews before anything reads it.
     */
    private lateinit var curVipType: String
    /**
     * Plans from the latest successful load. It stays empty until a load succeeds, so
     * findSelectedPrice returns null before then.
     */
    private val vipList = mutableListOf<VipGoodsModel>()
    /**
     * Remaining report retries for the current payment. Both update callbacks decrement it, and
     * startWechatPay resets it.
     */
    private var retryCount = 3

    override fun getLayoutId(): Int = R.layout.login_activity_vip

    override fun isStatusBarEnabled(): Boolean = false

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.top_bar)
        topBarLayout.apply {
            // Makes the top bar background fully transparent; only the white back button stays
            // visible.
            setBackgroundAlpha(0)
            addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).apply {
                setColorFilter(Color.WHITE)
                setOnClickListener { finish() }
            }

        }
        // Must agree with the slot marked selected on the next line and with the first branch of
        // viewClick, or the button text and the payment plan would disagree.
        curVipType="永久会员"
        findViewById<LinearLayout>(R.id.vipLayout1).isSelected = true
        // OR-ing the flag keeps the existing paint flags and adds strike-through to the
        // original-price labels.
        findViewById<TextView>(R.id.originalPrice1).paintFlags =
            findViewById<TextView>(R.id.originalPrice1).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.originalPrice2).paintFlags =
            findViewById<TextView>(R.id.originalPrice2).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.originalPrice3).paintFlags =
            findViewById<TextView>(R.id.originalPrice3).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        loadVipList()

    }

    private fun loadVipList() {
        showLoadingDialog("请稍后...")
        RxHttp.postForm("api/queryVipPriceByKey")
            .add("key", "YOUR_WECHAT_APP_ID")
            .asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this@VipActivity))
            .subscribe({ vipPriceList ->
                if (vipPriceList.code == 200) {
                    // An empty plan list is handled as a failure, the same as a count other than
                    // three.
                    if (vipPriceList.obj.isNotEmpty()) {
                        // A retry replaces the plans of the failed load.
                        vipList.clear()
                        vipList.addAll(vipPriceList.obj)
                        // The layout has exactly three fixed slots, so any other count fails. For
                        // example, two plans show the retry/exit dialog even though both could be
                        // shown.
                        if (vipList.size == 3) {
                            updatePriceViews()
                        } else {
                            showLoadFailDialog()
                        }
                    } else {
                        showLoadFailDialog()
                    }
                    dismissLoadingDialog()
                }
            }, { throwable ->
                dismissLoadingDialog()
                showLoadFailDialog()
            })
    }

    private fun showLoadFailDialog() {
        // Not cancelable, so the user must either exit, which finishes the activity, or retry,
        // which runs loadVipList again.
        QMUIDialog.MessageDialogBuilder(this).setTitle("提示").setMessage("会员数据加载失败")
            .setCancelable(false)
            .addAction("退出") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .addAction(0, "重试", 0) { dialog, _ ->
                dialog.dismiss()
                loadVipList()
            }.create(R.style.QMUI_Dialog).show()
    }

    @SuppressLint("SetTextI18n")
    private fun updatePriceViews() {
        vipList.forEach {
            // Plans are placed by exact productName. A plan with any other name fills no slot. The
            // first plan's slot has no per-day line.
            when (it.productName) {
                "永久会员" -> {
                    findViewById<TextView>(R.id.name1).text = it.productName
                    findViewById<TextView>(R.id.price1).text = "¥${it.productPrice}"
                    findViewById<TextView>(R.id.originalPrice1).text = "¥${it.productOriginalPrice}"
                }
                "年度会员" -> {
                    findViewById<TextView>(R.id.name2).text = it.productName
                    findViewById<TextView>(R.id.price2).text = "¥${it.productPrice}"
                    findViewById<TextView>(R.id.originalPrice2).text = "¥${it.productOriginalPrice}"
                    // PriceUtils.dailyPrice receives the plan price, 365.0 and 2; its result gets
                    // the "/天" suffix. The monthly slot passes 30.0 instead.
                    findViewById<TextView>(R.id.priceDesc2).text =
                        PriceUtils.dailyPrice(it.productPrice.toDouble(), 365.0, 2) + "/天"
                }
                "月度会员" -> {
                    findViewById<TextView>(R.id.name3).text = it.productName
                    findViewById<TextView>(R.id.price3).text = "¥${it.productPrice}"
                    findViewById<TextView>(R.id.originalPrice3).text = "¥${it.productOriginalPrice}"
                    findViewById<TextView>(R.id.priceDesc3).text =
                        PriceUtils.dailyPrice(it.productPrice.toDouble(), 30.0, 2) + "/天"
                }
            }
        }
        // Copies the rendered price text of the selected slot into the button. It has to run after
        // the loop above has filled the slots.
        when (curVipType) {
            "永久会员" -> {
                findViewById<TextView>(R.id.openVip).text = findViewById<TextView>(R.id.price1).text.toString() + "  开通VIP"
            }
            "年度会员" -> {
                findViewById<TextView>(R.id.openVip).text = findViewById<TextView>(R.id.price2).text.toString() + "  开通VIP"
            }
            "月度会员" -> {
                findViewById<TextView>(R.id.openVip).text = findViewById<TextView>(R.id.price3).text.toString() + "  开通VIP"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun viewClick(view: View) {
        // Dispatches by comparing the clicked view with each known view. A view that matches none
        // does nothing.
        if (view == findViewById<LinearLayout>(R.id.vipLayout1)) {
            // Each slot branch sets the plan name, button text, selection flags and backgrounds
            // together. The first slot uses the check1/normal1 images, while the other two use
            // check/normal.
            curVipType = "永久会员"
            findViewById<TextView>(R.id.openVip).text = findViewById<TextView>(R.id.price1).text.toString() + "  开通VIP"
            findViewById<LinearLayout>(R.id.vipLayout1).isSelected = true
            findViewById<LinearLayout>(R.id.vipLayout2).isSelected = false
            findViewById<LinearLayout>(R.id.vipLayout3).isSelected = false
            // 设置每个 VIP 项的个性化背景
            findViewById<LinearLayout>(R.id.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_check1)
            findViewById<LinearLayout>(R.id.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal)
            findViewById<LinearLayout>(R.id.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal)
        } else if (view == findViewById<LinearLayout>(R.id.vipLayout2)) {
            curVipType = "年度会员"
            findViewById<TextView>(R.id.openVip).text = findViewById<TextView>(R.id.price2).text.toString() + "  开通VIP"
            findViewById<LinearLayout>(R.id.vipLayout1).isSelected = false
            findViewById<LinearLayout>(R.id.vipLayout2).isSelected = true
            findViewById<LinearLayout>(R.id.vipLayout3).isSelected = false
            // 设置每个 VIP 项的个性化背景
            findViewById<LinearLayout>(R.id.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1)
            findViewById<LinearLayout>(R.id.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_check)
            findViewById<LinearLayout>(R.id.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal)
        } else if (view == findViewById<LinearLayout>(R.id.vipLayout3)) {
            curVipType = "月度会员"
            findViewById<TextView>(R.id.openVip).text = findViewById<TextView>(R.id.price3).text.toString() + "  开通VIP"
            findViewById<LinearLayout>(R.id.vipLayout1).isSelected = false
            findViewById<LinearLayout>(R.id.vipLayout2).isSelected = false
            findViewById<LinearLayout>(R.id.vipLayout3).isSelected = true
            // 设置每个 VIP 项的个性化背景
            findViewById<LinearLayout>(R.id.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1)
            findViewById<LinearLayout>(R.id.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal)
            findViewById<LinearLayout>(R.id.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_check)
        } else if (view == findViewById<TextView>(R.id.openVip)) {
            // Users already marked VIP get a tip and no payment.
            if (UserManager.getInstance().isVip) {
                showSuccessTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "您已经是会员了")
                return
            }
            // Null when the plans are not loaded or the selected name is not in vipList.
            val price = findSelectedPrice()
            if (price.isNullOrEmpty()) {
                showInfoTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "会员数据加载失败")
            } else {
                // The price string is converted to an integer and scaled by 100; for example "68"
                // becomes 6800.
                startWechatPay((price.toInt() * 100))
            }
        } else if (view == findViewById<TextView>(R.id.privacyLink)) {
            // Opens PrivacyActivity with argument 2.
            PrivacyActivity.start(this, 2)
        }
    }

    private fun findSelectedPrice(): String? {
        val filterPrice = vipList.filter {
            curVipType == (it.productName)
        }
        // Only the first plan with the selected name counts; later duplicates are ignored.
        return filterPrice.firstOrNull()?.productPrice
    }

    private fun startWechatPay(price: Int) {
        val orderNo = generateOrderNo()
        if (TextUtils.isEmpty(orderNo)) {
            finish()
            // The toast is shown after finish() is requested. It still appears because it is not
            // tied to the activity window.
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show()
            return
        }
        // The order description joins the selected slot's displayed name, "-", and the app name.
        // The package name may be null if the lookup fails.
        val wechatModel = when (curVipType) {
            "永久会员" -> WechatModel(
                orderNo,
                price.toString(),
                findViewById<TextView>(R.id.name1).text.toString() + "-" + getString(R.string.app_name),
                getAppPackageName(),
                "https://www.baidu.com/"
            )
            "年度会员" -> WechatModel(
                orderNo,
                price.toString(),
                findViewById<TextView>(R.id.name2).text.toString() + "-" + getString(R.string.app_name),
                getAppPackageName(),
                "https://www.baidu.com/"
            )
            "月度会员" -> WechatModel(
                orderNo,
                price.toString(),
                findViewById<TextView>(R.id.name3).text.toString() + "-" + getString(R.string.app_name),
                getAppPackageName(),
                "https://www.baidu.com/"
            )
            else -> null
        }
        // Null only when curVipType matches none of the three names. The activity then closes
        // without paying.
        if (wechatModel == null) {
            finish()
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show()
            return
        }
        showLoadingDialog("正在支付，请稍后...")
        // Each payment attempt starts with a full budget of three retries for reporting the order.
        retryCount = 3
        // The result callback is posted to the UI thread because the task it runs touches dialogs
        // and views.
        WechatPayTools.wechatPayUnifyOrder(
            this@VipActivity,
            "YOUR_WECHAT_APP_ID",
            "YOUR_WECHAT_MCH_ID",
            "YOUR_WECHAT_API_KEY",
            wechatModel
        ) { code, message ->
            runOnUiThread(WechatPayResultTask(code, message, orderNo))
        }
    }

    private inner class WechatPayResultTask(
        private val flag: Int,
        private val msg: String,
        private val orderNo: String
    ) : Runnable {
        override fun run() {
            // A flag of 0 counts as a successful payment. Any other value ends the flow, showing
            // the message from the pay call.
            if (flag == 0) {
                // The loading dialog stays open while the order is reported; the update callbacks
                // dismiss it.
                updateVip(orderNo)
            } else {
                dismissLoadingDialog()
                showInfoTip(findViewById<QMUITopBarLayout>(R.id.top_bar), msg)
            }
        }
    }

    private fun generateOrderNo(): String {
        // Math.random() is in [0,1), so ×9+1 is in [1,10) and ×1000 then truncation gives
        // 1000–9999. For example, 0.5 gives 5500.
        val ranNum = ((Math.random() * 9 + 1) * 1000).toInt()
        // Produces "<millis>_<random>_<channel>", so the number is never empty.
        return System.currentTimeMillis().toString() + "_" + ranNum + "_" + getString(R.string.channel)
    }

    private fun getAppPackageName(): String? {
        try {
            // Looks up this app's own package through PackageManager and returns its packageName.
            // Any exception is printed and yields null.
            val packageInfo = App.getContext().packageManager.getPackageInfo(
                App.getContext().packageName,
                0
            )
            return packageInfo.packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Kept as fields so the first report and every retry subscribe with the same callbacks, all
     * sharing retryCount.
     */
    private var updateVipSuccessCallback =
        Consumer<ApiModel> { baseRspModel ->
            dismissLoadingDialog()
            // On code 200, the server's user replaces the current one, with the local password
            // copied onto it before saving.
            if (baseRspModel.code == 200) {
                val userModel = baseRspModel.obj
                userModel.password = UserManager.getInstance().curUser.password
                onVipOpened(userModel)
            } else {
                // A non-200 reply schedules another report one second later via the top bar.
                // Starting from 3, three retries happen; a fourth failure takes the fallback.
                if (retryCount > 0) {
                    retryCount--
                    findViewById<QMUITopBarLayout>(R.id.top_bar).postDelayed(RetryOrderTask(), 1000)
                } else {
                    dismissLoadingDialog()
                    // 重试次数用完：本地标记为会员并记下订单号
                    val userModel = UserManager.getInstance().curUser
                    userModel.isVip = 1
                    userModel.vipType = VipNames.vipCode(curVipType)
                    userModel.orderNo = orderNo
                    userModel.isOpenVipFaild = true
                    onVipOpened(userModel)
                }
            }
        }

    /**
     * Reads the orderNo field when it runs; updateVip stored that value before the failed request.
     */
    private inner class RetryOrderTask : Runnable {
        override fun run() {
            updateVip(orderNo)
        }
    }

    /**
     * Mirrors the non-200 branch of the success callback. Request errors and non-200 replies share
     * one retry budget, so mixed failures still stop after three retries.
     */
    private var updateVipErrorCallback = Consumer<Throwable> { // 请求失败时重试
        dismissLoadingDialog()
        if (retryCount > 0) {
            retryCount--
            findViewById<QMUITopBarLayout>(R.id.top_bar).postDelayed(RetryOrderErrorTask(), 1000)
        } else {
            dismissLoadingDialog()
            // 重试次数用完：本地标记为会员并记下订单号
            val userModel = UserManager.getInstance().curUser
            userModel.isVip = 1
            userModel.vipType = VipNames.vipCode(curVipType)
            userModel.orderNo = orderNo
            userModel.isOpenVipFaild = true
            onVipOpened(userModel)
        }
    }

    private inner class RetryOrderErrorTask : Runnable {
        override fun run() {
            updateVip(orderNo)
        }
    }

    /**
     * Set by each updateVip call and read by both retry tasks and the fallback branches.
     */
    private var orderNo: String? = null

    private fun updateVip(orderNo: String?) {
        // Stored so that delayed retries and the fallback reuse the same order number.
        this.orderNo = orderNo
        // The user's username and password, the plan code and the order number are sent as form
        // fields. The plan code is recomputed from curVipType on each call.
        val param = RxHttp.postForm("api/updateVip")
            .add("appid", "YOUR_APP_ID")
            .add("username", UserManager.getInstance().curUser.username)
            .add("psw", UserManager.getInstance().curUser.password)
            .add("vipType", VipNames.vipCode(curVipType))
            .add("orderNo", orderNo)
        // RxLife.toMain delivers results on the main thread and ties the request to this
        // activity's lifecycle.
        param.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this@VipActivity))
            .subscribe(updateVipSuccessCallback, updateVipErrorCallback)
    }

    /**
     * Final step of both the confirmed and the fallback paths. It saves the user, turns ads off,
     * returns RESULT_OK to the caller and closes the screen.
     */
    private fun onVipOpened(user: User) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show()
        UserManager.getInstance().saveUser(user)
        // A global flag, so ads are disabled at once, before any fresh check of the account.
        AdConfig.adEnabled = false
        setResult(Activity.RESULT_OK)
        finish()
    }
}
