/*
 * Entry screen that sends the user to LauncherActivity, waiting for the privacy dialog first when
 * showPrivacy asks for it.
 */
package com.caltador.document.signature.activity

import com.caltador.document.signature.R
import com.caltador.document.signature.e.BaseActivity
import com.caltador.document.signature.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun initViews() {
        // When showPrivacy returns true, navigation waits for the user's choice: agreeing opens
        // LauncherActivity and declining just closes this screen.
        val result= PrivacyDialog.showPrivacy(this,object :PrivacyDialog.OnClickBottomListener{

            override fun onPositiveClick() {
                startActivity<LauncherActivity>()
                finish()
            }

            override fun onNegtiveClick() {
                finish()
            }
        })
        // False means no choice is pending, so the launcher opens at once.
        if (!result){
            startActivity<LauncherActivity>()
            finish()
        }
    }

}
