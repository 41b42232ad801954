/*
 * Base for the app's fragments: the view is inflated from the subclass layout, bound and passed to
 * initViews when created, while lazyInit runs once per instance after the first view creation. It
 * also unregisters from the event bus and cancels dialogs on destroy, and has a hook for one
 * activity result request code.
 */
package com.caltador.document.signature.e;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends com.qmuiteam.qmui.arch.QMUIFragment {

    protected FragmentActivity activity;
    protected Context context;
    /**
     * Ensures lazyInit runs only once per fragment instance, even if onViewCreated is called again.
     */
    private boolean firstLoad = true;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

    protected abstract int getLayoutId();

    protected void lazyInit() {
    }

    protected void initViews() {
    }

    protected void onSystemPermissionReturned() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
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
    public void onDestroy() {
        // Same cleanup order as the activity base: event bus first, then the dialogs after
        // super.onDestroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
    }

    // 创建并绑定根视图
    @Override
    protected View onCreateView() {
        // activity and context are refreshed on each view creation, so they are only valid from
        // here on.
        activity = getActivity();
        context = getContext();
        final View view = LayoutInflater.from(activity).
                inflate(getLayoutId(), null);
        // Binding comes before initViews so the subclass sees its bound fields.
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    // 仅在第一次时执行延迟初始化
    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // lazyInit runs before the flag is cleared, so if it throws, firstLoad stays true and the
        // next view creation tries again.
        if (firstLoad) {
            lazyInit();
            firstLoad = false;
        }
    }
}
