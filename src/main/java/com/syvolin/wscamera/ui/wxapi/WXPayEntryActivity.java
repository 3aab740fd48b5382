/*
 * Receives WeChat's reply to a payment. The SDK hands the launching intent to onResp, and for
 * payment replies the error code goes to the listener set through setPayFinishInterface. The
 * screen closes right after handling the intent.
 */
package com.syvolin.wscamera.ui.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** The screen WeChat opens with the result of a payment; hands its code on (0 paid, -2 cancelled). */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static and single: the last listener set receives each payment result, and while it is null
     * results are dropped.
     */
    private static PayFinishInterface payFinishInterface;

    public interface PayFinishInterface {
        void sendCode(int errCode);
    }

    public static void setPayFinishInterface(PayFinishInterface listener) {
        payFinishInterface = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Unlike sign-in, failures are passed on too, so the listener gets any code a payment
        // reply carries.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payFinishInterface != null) {
            payFinishInterface.sendCode(resp.errCode);
        }
    }
}
