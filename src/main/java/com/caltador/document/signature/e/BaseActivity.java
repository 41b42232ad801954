/*
 * Base for the app's activities that fixes the start-up order: status bar mode, slide-in
 * transition, an optional pre-content hook, the subclass layout, view binding, then initViews. It
 * also offers self-closing tip dialogs, a loading dialog the subclass dismisses itself, opt-in
 * event bus registration undone on destroy, and a hook for one activity result request code.
 */
package com.caltador.document.signature.e;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.caltador.document.signature.R;

import org.greenrobot.eventbus.EventBus;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public abstract class BaseActivity extends com.qmuiteam.qmui.arch.QMUIActivity {

    /**
     * Both fields point to this instance and are set in onCreate, so they are null before then.
     */
    protected BaseActivity activity;
    protected Context context;
    /**
     * Each showLoadingDialog call replaces this reference, so dismissLoadingDialog only reaches
     * the latest loading dialog.
     */
    private QMUITipDialog loadingDialog;
    /**
     * Shared by the info and success tips; the delayed dismiss closes whichever one is stored here
     * when it fires.
     */
    private QMUITipDialog tipDialog;

    @Override
    public void finish() {
        super.finish();
        // The back transition is applied after finishing, pairing with the push-in transition set
        // in onCreate.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs before setContentView, for work that must precede the layout; no views are bound yet.
     */
    protected void initBeforeContent() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Returning false switches onCreate to the dark status bar mode.
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    protected void onSystemPermissionReturned() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    /**
     * Subclasses opt in; the isRegistered check makes repeated calls harmless, and onDestroy
     * unregisters.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Shows a tip with the fail icon that closes itself about one second later through a post on
     * the given view.
     */
    protected void showInfoTip(View decorView, String tip) {
        final QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        tipDialogBuilder.setTipWord(tip);
        tipDialog = tipDialogBuilder.create();
        tipDialog.show();
        // The dismiss checks isShowing, so a tip already closed is not dismissed again.
        decorView.postDelayed(this::dismissTipDialog, 1000);
    }

    protected void showLoadingDialog(String content) {
        loadingDialog = null;
        final QMUITipDialog.Builder loadingDialogBuilder = new QMUITipDialog.Builder(this);
        loadingDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        loadingDialogBuilder.setTipWord(content);
        loadingDialog = loadingDialogBuilder.create();
        loadingDialog.show();
    }

    /**
     * Same flow as showInfoTip but with the info icon.
     */
    protected void showSuccessTip(View decorView, String tip) {
        final QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        tipDialogBuilder.setTipWord(tip);
        tipDialog = tipDialogBuilder.create();
        tipDialog.show();
        decorView.postDelayed(this::dismissTipDialog, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统权限设置页返回
        if (requestCode == 1025) {
            onSystemPermissionReturned();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStatusBarEnabled()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        context = this;
        activity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // initBeforeContent must come before setContentView, and ButterKnife.bind after it because
        // binding looks views up in the inflated layout; initViews runs last so bound fields are
        // ready.
        initBeforeContent();
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events reaching the activity while it is destroyed; the
        // dialogs are then cancelled and cleared so none outlives it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
