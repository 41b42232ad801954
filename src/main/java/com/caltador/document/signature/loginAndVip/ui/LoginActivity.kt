/*
 * Signs a user in with an account and password, and only proceeds once the user-agreement checkbox
 * is ticked. Callers build the intent with newIntent, and initViews reads its isBuy extra into
 * buyFlag. onItemBtnClick routes clicks to the password toggle, the checkbox row, the two
 * agreement links and the login button, which runs validateAndSubmit and then performLogin. On
 * code 200, performLogin saves the returned user through UserManager and posts a refresh event on
 * EventBus. It may then open VipActivity, and it sets RESULT_OK before finishing. Other codes and
 * request errors show a tip anchored to ll_commit.
 */
package com.caltador.document.signature.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import androidx.activity.ComponentActivity

import com.rxjava.rxlife.RxLife
import com.caltador.document.signature.R
import com.caltador.document.signature.account.Md5Util
import com.caltador.document.signature.account.UserManager
import com.caltador.document.signature.activity.PrivacyActivity
import com.caltador.document.signature.e.BaseActivity
import com.caltador.document.signature.entity.MessageEvent
import com.caltador.document.signature.loginAndVip.model.ApiModel

import kotlinx.android.synthetic.main.login_activity_login.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class LoginActivity : BaseActivity() {

    // 标记：当从购买页进入并登录成功且未购买，则跳转购买页
    private var buyFlag = false

    companion object {
        /**
         * The extra key "isBuy" must match the one that initViews reads.
         */
        fun newIntent(context: ComponentActivity, isBuy: Boolean): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("isBuy", isBuy)
            return intent
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_login
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun initViews() {
        topBarLayout.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
            .setOnClickListener {
                finish()
            }

        topBarLayout.setBackgroundAlpha(0)

        // This defaults to false when the activity was started without the extra.
        buyFlag = intent.getBooleanExtra("isBuy", false)
    }

    fun onItemBtnClick(v: View) {
        when (v) {
            passwordOp -> {
                passwordOp.isSelected = !passwordOp.isSelected
                if (passwordOp.isSelected) {
                    passwordOp.setImageResource(R.mipmap.login_password_show)
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordOp.setImageResource(R.mipmap.login_password_hide)
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                et_password.setSelection(et_password.length())
            }
            ci_login -> {
                validateAndSubmit()
            }
            // Tapping the row toggles the checkbox. Its isSelected state is the agreement flag
            // that validateAndSubmit checks.
            ll_commit -> {
                agree.isSelected = !agree.isSelected
                if (agree.isSelected) {
                    agree.setImageResource(R.mipmap.login_checkbox_sel)
                } else {
                    agree.setImageResource(R.mipmap.login_checkbox_nor)
                }
            }
            // Opening either document also ticks the checkbox. The argument passed is 1 here and 0
            // for tv_privacy_agree.
            tv_user_protocol -> {
                agree.isSelected = true
                agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(this, 1)
            }
            tv_privacy_agree -> {
                agree.isSelected = true
                agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(this, 0)
            }
        }
    }

    /**
     * 校验输入并提交登录
     */
    private fun validateAndSubmit() {
        // Checks run in order: account, password, then agreement. For example, with both fields
        // filled but the box unticked, only the agreement tip appears and no request is sent.
        val account = et_account.text.toString()
        if (account.isEmpty()) {
            showSuccessTip(ll_commit, "请输入账号")
            return
        }

        val password = et_password.text.toString()
        if (password.isEmpty()) {
            showSuccessTip(ll_commit, "请输入密码")
            return
        }

        if (!agree.isSelected) {
            showSuccessTip(ll_commit, "请阅读并勾选用户协议")
            return
        }

        performLogin(account, password)
    }

    private fun performLogin(account: String, password: String) {
        showLoadingDialog("正在登录...")
        // The digest is reused as the saved user's password, so the stored value matches what was
        // sent.
        val passwordEncrypt = Md5Util.md5(password)
        RxHttp.postForm("api/dologin")
            .add("appid", "YOUR_APP_ID")
            .add("username", account)
            .add("pwd", passwordEncrypt)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ apiModel ->
                dismissLoadingDialog()

                // Only code 200 counts as a successful login.
                if (apiModel.code == 200) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show()
                    val user = apiModel.obj
                    user.password = passwordEncrypt
                    UserManager.getInstance().saveUser(user)
                    // 发送消息通知刷新用户信息
                    EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                    // 从购买页进入登录且非会员时跳转到会员购买页
                    if (buyFlag && user.isVip == 0) {
                        // Runs only when the activity was opened with isBuy true and the user has
                        // isVip 0. For example, buyFlag true with isVip 1 skips this and just
                        // finishes.
                        startActivity<VipActivity>()
                    }
                    // The result is set before finish, so a caller that started this activity for
                    // a result gets RESULT_OK. When login fails, the result stays at the platform
                    // default.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // A blank server message is replaced by a generic network-error tip.
                    if (TextUtils.isEmpty(apiModel.msg)) {
                        showInfoTip(ll_commit, "网络异常，请重试！")
                    } else {
                        showInfoTip(ll_commit, apiModel.msg)
                    }
                }
            }) {
                // Runs when the request itself fails rather than returning a response, and always
                // shows the same failure tip.
                dismissLoadingDialog()
                showInfoTip(ll_commit, "登录失败")
            }
    }

}
