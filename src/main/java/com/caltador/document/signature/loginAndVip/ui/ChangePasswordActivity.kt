/*
 * Lets the signed-in user change their password from three fields (old, new and confirmation),
 * each with its own show/hide toggle. Clicks go through onItemBtnClick; the commit button runs
 * validateAndSubmit, which checks the input locally and only then calls update. update sends the
 * Md5Util.md5 results of both passwords, with the current UserManager user's username, to
 * api/updatePsw. On code 200 the returned user is saved with the new digest and the screen closes;
 * any other code or a request error shows a tip and leaves the screen open.
 */
package com.caltador.document.signature.loginAndVip.ui

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import com.rxjava.rxlife.RxLife
import com.caltador.document.signature.R
import com.caltador.document.signature.account.Md5Util
import com.caltador.document.signature.account.UserManager
import com.caltador.document.signature.e.BaseActivity
import com.caltador.document.signature.loginAndVip.model.ApiModel

import kotlinx.android.synthetic.main.login_activity_change_password.*

import rxhttp.wrapper.param.RxHttp

class ChangePasswordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.login_activity_change_password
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
    }

    /**
     * Finds the clicked view by comparing it with each bound view, and does nothing for a view not
     * listed. In each toggle branch, isSelected true means the field shows plain text and the show
     * icon.
     */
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
                // Puts the cursor after the last character, so typing carries on at the end after
                // the display mode changes.
                et_password.setSelection(et_password.length())
            }
            password1Op -> {
                password1Op.isSelected = !password1Op.isSelected
                if (password1Op.isSelected) {
                    password1Op.setImageResource(R.mipmap.login_password_show)
                    et_password1.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    password1Op.setImageResource(R.mipmap.login_password_hide)
                    et_password1.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                et_password1.setSelection(et_password1.length())
            }
            password2Op -> {
                password2Op.isSelected = !password2Op.isSelected
                if (password2Op.isSelected) {
                    password2Op.setImageResource(R.mipmap.login_password_show)
                    et_password2.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    password2Op.setImageResource(R.mipmap.login_password_hide)
                    et_password2.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                et_password2.setSelection(et_password2.length())
            }
            ci_change_commit -> {
                validateAndSubmit()
            }
        }
    }

    /**
     * 校验密码并提交修改
     */
    private fun validateAndSubmit() {
        // Checks run in order and the first failure shows its tip and stops. For example, old
        // "abc" and new "12345" stop at the length check (5 < 6), while new "123456" passes and
        // must then match the confirmation.
        val oldPwd = et_password.text.toString()
        if (oldPwd.isEmpty()) {
            showSuccessTip(topBarLayout, "请输入旧密码")
            return
        }

        val newPwd = et_password1.text.toString()
        if (newPwd.isEmpty()) {
            showSuccessTip(topBarLayout, "请输入新密码")
            return
        }

        if (newPwd.length < 6) {
            showSuccessTip(topBarLayout, "新密码的长度不能少于6个字符")
            return
        }

        val confirmPwd = et_password2.text.toString()
        // The comparison is exact, so a trailing space in only one field counts as a mismatch.
        if (confirmPwd != newPwd) {
            showSuccessTip(topBarLayout, "密码不一致")
            return
        }

        update(oldPwd, newPwd)
    }

    private fun update(oldPwd: String, newPwd: String) {
        showLoadingDialog("请稍后...")
        // The digest is computed once and used both in the request and in the saved user, so the
        // stored password equals what the server was sent.
        val newPwdEncrypt = Md5Util.md5(newPwd)
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle. The loading dialog opened above is dismissed on both the success
        // and the error path.
        RxHttp.postForm("api/updatePsw")
            .add("appid", "YOUR_APP_ID")
            .add("username", UserManager.getInstance().curUser.username)
            .add("oldPsw", Md5Util.md5(oldPwd))
            .add("newPsw", newPwdEncrypt)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ apiModel ->
                dismissLoadingDialog()
                // Only code 200 counts as success, and any other code falls through to the message
                // tip.
                if (apiModel.code == 200) {
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_LONG).show()
                    val user = apiModel.obj
                    // The new digest overwrites the password field of the returned user before it
                    // is saved.
                    user.password = newPwdEncrypt
                    UserManager.getInstance().saveUser(user)
                    finish()
                } else {
                    // A blank server message is replaced by a generic network-error tip.
                    if (TextUtils.isEmpty(apiModel.msg)) {
                        showInfoTip(topBarLayout, "网络异常，请重试！")
                    } else {
                        showInfoTip(topBarLayout, apiModel.msg)
                    }
                }
            }) {
                // Runs when the request itself fails, for example on a network error, instead of
                // returning a response.
                dismissLoadingDialog()
                showInfoTip(topBarLayout, "密码修改失败")
            }
    }

}
