/*
 * Settings screen with a header showing the signed-in user's name, a VIP button, and a list of
 * entries for the user page, feedback, about, privacy policy and user agreement. The header and
 * the first list entry both go through openUserPage, and the VIP button goes through openVipPage.
 * Each of these sends a signed-out user to RegisterActivity instead. The header text is set in
 * initViews and set again whenever an EventBus MessageEvent asks for a user refresh.
 */
package com.caltador.document.signature.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.caltador.document.signature.R
import com.caltador.document.signature.account.UserManager
import com.caltador.document.signature.d.MineAdapter
import com.caltador.document.signature.ads.BaseAdActivity
import com.caltador.document.signature.entity.MessageEvent
import com.caltador.document.signature.loginAndVip.ui.RegisterActivity
import com.caltador.document.signature.loginAndVip.ui.UserActivity
import com.caltador.document.signature.loginAndVip.ui.VipActivity
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.startActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BaseAdActivity() {

    /**
     * The target page opens only when logged in. Otherwise RegisterActivity starts, with false
     * here and true in openVipPage.
     */
    private fun openUserPage() {
        if (UserManager.getInstance().isLoggedIn) {
            startActivity<UserActivity>()
        } else {
            RegisterActivity.start(this,false)
        }
    }

    private fun openVipPage() {
        if (UserManager.getInstance().isLoggedIn) {
            startActivity<VipActivity>()
        } else {
            RegisterActivity.start(this,true)
        }
    }

    private fun updateUserName() {
        if (UserManager.getInstance().isLoggedIn) {
            val user = UserManager.getInstance().curUser
            // Login type "1" shows the account username; every other type shows the nickname.
            if ("1" == user.loginType) {
                tv_personal.text=user.username
            }else{
                tv_personal.text=user.nickName
            }
        } else {
            tv_personal.text="登录/注册"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initViews() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        updateUserName()
        tv_personal.setOnClickListener {
            openUserPage()
        }
        iv_vip.setOnClickListener {
            openVipPage()
        }
        // Order matters here: the click handler below maps positions 0–4 to these icons. Adding or
        // reordering an entry means updating the when block too.
        val dataList = ArrayList<Int>()
        dataList.add(R.mipmap.ic_mine_personal)
        dataList.add(R.mipmap.icon_set_feedback)
        dataList.add(R.mipmap.icon_set_about_us)
        dataList.add(R.mipmap.icon_set_privacy_policy)
        dataList.add(R.mipmap.icon_set_user_agreement)
        val adapter = MineAdapter(dataList)
        adapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    openUserPage()
                }
                1 -> {
                    startActivity<FeedbackActivity>()
                }
                2 -> {
                    startActivity<AboutUsActivity>()
                }
                3 -> {
                    PrivacyActivity.start(this,0)
                }
                4 -> {
                    PrivacyActivity.start(this,1)
                }
            }
        })
        recycler_mine.layoutManager=LinearLayoutManager(this)
        recycler_mine.adapter = adapter
        showBannerThenFullScreen(bannerView)
    }

    /**
     * This runs on the main thread, so tv_personal can be changed here. A null event, or one
     * without isRefreshUser, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: MessageEvent?) {
        if (event == null) return
        if (event.isRefreshUser) {
            updateUserName()
        }
    }
}
