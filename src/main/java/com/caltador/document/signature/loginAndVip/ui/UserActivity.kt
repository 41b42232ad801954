/*
 * Shows the signed-in user's profile and membership state, and handles account actions from the
 * same screen. initViews fills the profile rows based on the current user's login type, then fills
 * the membership rows based on whether the user is a member. updateVipInfo runs again when the
 * membership screen returns RESULT_OK. btnClick routes taps to one of four actions: change
 * password, open membership, log out, or delete the account after a confirmation dialog. Logging
 * out and a successful deletion both clear the session through UserManager, post a refresh event
 * on EventBus and close the activity.
 */
package com.caltador.document.signature.loginAndVip.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import com.caltador.document.signature.R
import com.caltador.document.signature.ViewIds
import com.caltador.document.signature.account.UserManager
import com.caltador.document.signature.account.VipNames
import com.caltador.document.signature.e.BaseActivity
import com.caltador.document.signature.entity.MessageEvent
import com.caltador.document.signature.loginAndVip.model.AdConfigModel
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp
import org.jetbrains.anko.startActivity

class UserActivity : BaseActivity() {
    //开通会员返回后刷新会员信息
    private val vipLauncher = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Only RESULT_OK triggers a refresh, so any other return leaves the membership rows
            // unchanged.
            updateVipInfo()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_userinfo
    }

    override fun initViews() {

        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("个人中心")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Both methods read the user that UserManager holds locally, and no server call is made
        // here to reload it.
        updateUserInfo()
        updateVipInfo()
    }

    private fun showDeleteDialog() {
        // The deletion terms are set as the dialog title, and only the second action goes on to
        // delete.
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。")
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction("注销") { dialog, index ->
                dialog.dismiss()
                deleteAccount()
            }
            .show()
    }

    private fun deleteAccount() {
        // Both the success and error callbacks dismiss this loading dialog, so every outcome
        // closes it.
        showLoadingDialog("")
        // The account's stored username and password are sent as form fields, and only the code
        // field of the parsed AdConfigModel is read.
        val request = RxHttp.postForm("api/delAccount")
        request.add("username", UserManager.getInstance().curUser.username)
        request.add("appid", "YOUR_APP_ID")
        request.add("password", UserManager.getInstance().curUser.password)
        // RxLife.toMain delivers the callbacks on the main thread and ties the subscription to
        // this activity's lifecycle, so the toasts and finish run on the UI thread.
        request.asClass(AdConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer {
                dismissLoadingDialog()
                // Any code other than 200 counts as a failure and leaves the user signed in;
                // network or parsing errors reach the second consumer with the same message.
                if (it.code == 200) {
                    // The session is cleared before the event is posted, so subscribers that read
                    // UserManager on receiving it see no user.
                    UserManager.getInstance().logout()
                    EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                    Toast.makeText(this@UserActivity, "注销成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this@UserActivity, "注销失败，请重试", Toast.LENGTH_SHORT).show()
                }
            }, Consumer {
                dismissLoadingDialog()
                Toast.makeText(this@UserActivity, "注销失败，请重试", Toast.LENGTH_SHORT).show()
            })
    }

    private fun updateVipInfo() {
        var user = UserManager.getInstance().curUser
        if (UserManager.getInstance().isVip()) {
            findViewById<TextView>(ViewIds.continueVip).visibility = View.GONE
            findViewById<TextView>(ViewIds.vipState)
                .text = "已开通会员"
            findViewById<TextView>(ViewIds.vipType)
                .text = VipNames.vipName(user.vipType)

            // For example, a vipType of "0" shows the long-term text whatever vipDay holds; any
            // other type with an empty vipDay hides the day row; otherwise vipDay is shown as
            // stored.
            if ("0" == user.vipType) {
                findViewById<TextView>(ViewIds.vipAvailableDays).text = "长期"
            } else if (TextUtils.isEmpty(user.vipDay)) {
                findViewById<RelativeLayout>(ViewIds.limitDayLayout).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(ViewIds.limitDayLayout).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.vipAvailableDays).text =
                    user.vipDay
            }
        } else {
            findViewById<TextView>(ViewIds.continueVip).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.vipState)
                .text = "未开通会员"
            findViewById<TextView>(ViewIds.vipType)
                .text = "普通用户"

            // This branch sets the day text to "0" but leaves the day row's visibility as it was.
            findViewById<TextView>(ViewIds.vipAvailableDays).text = "0"

        }
    }

    /**
     * Each tap is matched against views looked up by id, and a view that matches none of the four
     * does nothing.
     */
    fun btnClick(view: View) {
        if (view == findViewById<RelativeLayout>(ViewIds.changePassword)) {
            startActivity<ChangePasswordActivity>()
        } else if (view == findViewById<TextView>(ViewIds.continueVip)) {
            // Launching through vipLauncher, unlike the plain start used for changing the
            // password, lets the result callback refresh the membership rows.
            vipLauncher.launch(Intent(this, VipActivity::class.java))
        } else if (view == findViewById<TextView>(ViewIds.logout)) {
            // This follows the same sequence as a successful deletion, but without a server call.
            UserManager.getInstance().logout()
            EventBus.getDefault().post(MessageEvent.refreshUserEvent())
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show()
            finish()
        } else if (view == findViewById<TextView>(ViewIds.delAccount)) {
            //注销
            showDeleteDialog()
        }
    }

    private fun updateUserInfo() {
        var user = UserManager.getInstance().curUser
        // A loginType of "1" shows the username in both rows and enables password change and
        // deletion; any other value, null included, shows the nickname and hides those rows.
        if ("1" == user.loginType) {
            findViewById<TextView>(ViewIds.username).text = user.username
            findViewById<TextView>(ViewIds.nick).text = user.username
            findViewById<RelativeLayout>(ViewIds.changePassword).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.delAccount).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.username).text = user.nickName
            findViewById<TextView>(ViewIds.nick).text = user.nickName
            findViewById<RelativeLayout>(ViewIds.changePassword).visibility = View.GONE
            findViewById<TextView>(ViewIds.delAccount).visibility = View.GONE
        }
    }
}
