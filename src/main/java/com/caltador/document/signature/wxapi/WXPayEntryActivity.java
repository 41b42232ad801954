/*
 * Receives the WeChat SDK's callback intent and has the SDK parse it and call back into this
 * activity. Only pay responses go on to WechatPayTools, as an error code and message. The activity
 * finishes at once, so no screen of its own stays open.
 */
package com.caltador.document.signature.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.caltador.document.signature.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat returns its answer to the app's pay request: hands it on to WechatPayTools, then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the callback from the launch intent and delivers the parsed response
        // to onResp below.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are dropped without effect.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayTools.onPayResp(resp.errCode, resp.errStr);
        }
    }
}
