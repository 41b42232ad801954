/*
 * Registration screen. Clicks are routed through onItemBtnClick. A submit passes three checks
 * (account, password, agreement ticked) and then posts the account with an MD5-hashed password. On
 * code 200, the user returned by the server is stored through UserManager, a refresh event is
 * broadcast, and the screen closes. When the screen was opened for a purchase (isBuy) and the new
 * user is not VIP, VipActivity is opened first. The login link starts LoginActivity for a result,
 * and an OK result closes this screen too.
 */
package com.caltador.document.signature.loginAndVip.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

import com.rxjava.rxlife.RxLife
import com.caltador.document.signature.R
import com.caltador.document.signature.account.Md5Util
import com.caltador.document.signature.account.UserManager
import com.caltador.document.signature.activity.PrivacyActivity
import com.caltador.document.signature.e.BaseActivity
import com.caltador.document.signature.entity.MessageEvent
import com.caltador.document.signature.loginAndVip.model.ApiModel

import kotlinx.android.synthetic.main.login_activity_register.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class RegisterActivity : BaseActivity() {

    // 标记：当从购买页进入并注册成功且未购买，则跳转购买页
    private var buyFlag = false

    // 已有账号时去登录，登录成功后关闭注册页
    private val loginLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Finishing here means a successful login closes the screen beneath it, so the user
            // does not land back on registration.
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, isBuy: Boolean) {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("isBuy", isBuy)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_register
    }

    override fun initViews() {
        topBarLayout.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
            .setOnClickListener {
                finish()
            }

        // Alpha 0 makes the top bar's background fully transparent while its back button stays.
        topBarLayout.setBackgroundAlpha(0)

        buyFlag = intent.getBooleanExtra("isBuy", false)
    }

    /**
     * The view is matched by identity against the synthetic layout properties, so a view missing
     * from these branches does nothing.
     */
    fun onItemBtnClick(v: View) {
        when (v) {
            ci_register -> {
                validateAndSubmit()
            }
            ll_commit -> {
                // The checkbox state lives in isSelected, which validateAndSubmit reads; the image
                // is swapped to match it.
                agree.isSelected = !agree.isSelected
                agree.setImageResource(if (agree.isSelected) R.mipmap.login_checkbox_sel else R.mipmap.login_checkbox_nor)
            }
            tv_user_protocol -> {
                // The int picks the page PrivacyActivity shows: the user-protocol link passes 1
                // and the privacy link passes 0.
                PrivacyActivity.start(this, 1)
            }
            tv_privacy_agree -> {
                PrivacyActivity.start(this, 0)
            }
            tv_to_login -> {
                // buyFlag is passed on, so a login started from a purchase flow can continue to
                // purchase.
                loginLauncher.launch(LoginActivity.newIntent(this, buyFlag))
            }
        }
    }

    /**
     * 校验输入并提交注册
     */
    private fun validateAndSubmit() {
        val account = et_account.text.toString()
        val password = et_password.text.toString()
        // The checks run in order and only the first failing one is shown. Empty account and empty
        // password both report "please enter".
        when {
            account.isEmpty() -> showSuccessTip(ll_commit, "请输入账号")
            password.isEmpty() -> showSuccessTip(ll_commit, "请输入密码")
            !agree.isSelected -> showSuccessTip(ll_commit, "请阅读并勾选用户协议")
            else -> performRegister(account, password)
        }
    }

    private fun performRegister(account: String, password: String) {
        showLoadingDialog("正在注册...")
        // Only the hash leaves the device, and the same hash is stored on the user below.
        val passwordEncrypt = Md5Util.md5(password)
        RxHttp.postForm("api/doregister")
            .add("appid", "YOUR_APP_ID")
            .add("username", account)
            .add("pwd", passwordEncrypt)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ apiModel ->
                dismissLoadingDialog()
                if (apiModel.code == 200) {
                    Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show()
                    val user = apiModel.obj
                    // The hash sent as pwd is put on the stored user.
                    user.password = passwordEncrypt
                    UserManager.getInstance().saveUser(user)
                    EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                    // Only a purchase-flow registration whose user has isVip 0 goes on to
                    // VipActivity; the screen finishes either way.
                    if (buyFlag && user.isVip == 0) {
                        startActivity<VipActivity>()
                    }
                    finish()
                } else {
                    // A failure code with an empty msg shows a generic network message instead.
                    showInfoTip(ll_commit, if (TextUtils.isEmpty(apiModel.msg)) "网络异常，请重试！" else apiModel.msg)
                }
            }) {
                // The error branch covers network or parsing failures; the loading dialog must be
                // dismissed here too, or it stays up.
                dismissLoadingDialog()
                showInfoTip(ll_commit, "注册失败")
            }
    }
}
