/*
 * Receives WeChat's reply to a sign-in request. The SDK parses the launching intent and calls
 * onResp, and the state and code of a successful reply go to the listener set through
 * setWeixinInterface. The screen closes right after handling the intent and shows nothing.
 */
package com.syvolin.wscamera.ui.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** The screen WeChat opens with the answer to a sign-in request; hands the granted code on. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static, so one listener serves every launch of this screen. Each set replaces the previous
     * one, and the field stays null until set.
     */
    private static WeixinInterface weixinInterface;

    public interface WeixinInterface {
        void rebackCode(String state, String code);
    }

    public static void setWeixinInterface(WeixinInterface listener) {
        weixinInterface = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled sign-ins, replies of other types, and replies arriving with no
        // listener set are all dropped without a call.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && weixinInterface != null) {
            weixinInterface.rebackCode(((SendAuth.Resp) resp).state, ((SendAuth.Resp) resp).code);
        }
    }
}
