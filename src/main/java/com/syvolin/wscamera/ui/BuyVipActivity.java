/*
 * A screen that sells VIP upgrades paid through WeChat Pay. A worker thread fetches the goods
 * list, and handler messages then move each UI step onto the main thread: one button is built per
 * item. A click checks that the VIP agreement is ticked and that WeChat supports payment. It then
 * posts a pre-order, and the server reply is turned into a PayReq for WeChat. WXPayEntryActivity
 * reports the payment outcome through sendCode, which either refreshes the user's group and rules
 * or cancels the stored order.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.goods.Goods;
import com.syvolin.goods.GoodsVip;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.PostUnpayOrderManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.moutianshuiyinwang.utils.SharedPreferencesUtils;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;
import com.syvolin.wscamera.ui.wxapi.WXPayEntryActivity;
import com.syvolin.wscamera.utils.L;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买特权界面
 */
public class BuyVipActivity extends Activity implements WXPayEntryActivity.PayFinishInterface {

    private TextView infoTextView;
    /**
     * Filled by parseResultToJson on the worker thread before END_GET_GOODS is posted. Each goods
     * button's view id is its index in this list.
     */
    private ArrayList<GoodsVip> goodsVipsList = new ArrayList<GoodsVip>();

    /**
     * Values of Message.what that handleMessage dispatches on. They keep network work on worker
     * threads and dialog and toast work on the main thread.
     */
    private final int BEGIN_GET_GOODS = 1;
    private final int END_GET_GOODS = 2;
    private final int BEGIN_GET_ORDERS = 3;
    private final int END_GET_ORDERS = 4;
    private final int UPDATE_INFO_FAIL = 5;
    private final int UPDATE_INFO_SUCCESS = 6;

    /**
     * Created only when BEGIN_GET_GOODS is handled, then reused by the order and update messages.
     */
    private DialogPlus mdialog;
    private Button returnBuyButton;
    private Button vipBuyButton;
    private LinearLayout vipGoodsLayout;
    private IWXAPI api;
    /**
     * Stays -1 until parseString stores the server order id. cancelPayOrder acts only on a
     * positive value.
     */
    private int currentOrderId = -1;
    private ImageButton selectedVipImageButton;

    /**
     * Created during activity construction without an explicit Looper, so it binds to the main
     * thread and every branch below runs there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BEGIN_GET_GOODS) {
                createDialog();
                TextView infoView = (TextView) mdialog.findViewById(R.id.info);
                infoView.setText("正在获取商品...");
                mdialog.show();
            }else if(msg.what == END_GET_GOODS){
                mdialog.dismiss();
                showVipGoods();
            }else if(msg.what == BEGIN_GET_ORDERS){
                TextView infoView = (TextView) mdialog.findViewById(R.id.info);
                infoView.setText("感谢购买,开始向服务器请求生成订单...");
                mdialog.show();
            }else if(msg.what == END_GET_ORDERS){
                if(mdialog != null){
                    TextView infoView = (TextView) mdialog.findViewById(R.id.info);
                    infoView.setText("服务器返回订单成功,正在向微信请求支付...");
                }
                String result = (String)msg.obj;
                parseString(result);
            }else if(msg.what == UPDATE_INFO_SUCCESS){
                if(mdialog != null){
                    mdialog.dismiss();
                }
                Toast.makeText(BuyVipActivity.this,"恭喜!升级VIP成功!",Toast.LENGTH_SHORT).show();
            }else if(msg.what == UPDATE_INFO_FAIL){
                if(mdialog != null){
                    mdialog.dismiss();
                }
                Toast.makeText(BuyVipActivity.this,"升级VIP失败!",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Each call builds a new dialog and replaces the previous reference.
     */
    private void createDialog()
    {
        mdialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.logout_wait_layout))
                .setGravity(Gravity.CENTER).create();
    }


    /**
     * Called by WXPayEntryActivity with the payment result code. 0 refreshes the user's VIP data,
     * -2 cancels the stored order on the server, and any other value only shows the error toast.
     */
    @Override
    public void sendCode(int tag) {
        if(tag == 0){
            Toast.makeText(BuyVipActivity.this,"恭喜!支付成功!我们正在帮您更新数据...",Toast.LENGTH_SHORT).show();
            updateUserInfo();
        }else if(tag == -2){
            Toast.makeText(BuyVipActivity.this,"订单被取消。",Toast.LENGTH_SHORT).show();
            cancelPayOrder();
        }else{
            Toast.makeText(BuyVipActivity.this,"签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等.",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs on a worker thread and prefers the WeChat-login user over the account user. After the
     * server call it saves the user's toString form to preferences. If neither instance exists,
     * nothing is requested or posted.
     */
    private void updateUserInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                if(WeixinUser.Instance() != null){
                    result = LoginUserManager.updateUserInfo(WeixinUser.Instance().getUsername(),WeixinUser.Instance().getWebToken());
                    updateInfoNow(WeixinUser.Instance(),result);
                    MyPreferenceUtil.setWeixinUserLocal(BuyVipActivity.this,WeixinUser.Instance().toString());
                }else if(SYWUser.Instance() != null){
                    result = LoginUserManager.updateUserInfo(SYWUser.Instance().getUsername(),SYWUser.Instance().getWebToken());
                    updateInfoNow(SYWUser.Instance(),result);
                    MyPreferenceUtil.setSYWUserLocal(BuyVipActivity.this,SYWUser.Instance().toString());
                }
            }
        }).start();
    }
    /**
     * Runs on the worker thread. Success needs status 1 and group_id above 0: for example
     * {"status":1,"group_id":2,"rules":"..."} updates the user and posts UPDATE_INFO_SUCCESS. A
     * null response or malformed JSON posts UPDATE_INFO_FAIL. Any other status, or group_id 0,
     * posts nothing.
     */
    private void updateInfoNow(SYWUser targetUser,String jsonString){
        if(jsonString != null){
            try {
                JSONObject obj = new JSONObject(jsonString);
                int tag = obj.getInt("status");
                if(tag == 1){
                    int groupID = obj.getInt("group_id");
                    String rules = obj.getString("rules");
                    if(groupID > 0 && rules != null){
                        targetUser.setGroupId(groupID);
                        targetUser.setRules(rules);
                        L.l("=====更新信息成功==!");
                        mHandler.sendEmptyMessage(UPDATE_INFO_SUCCESS);
                    }
                }
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(UPDATE_INFO_FAIL);
            }
        }else{
            L.l("=====数据错误==!");
            mHandler.sendEmptyMessage(UPDATE_INFO_FAIL);
        }
    }


    /**
     * Does nothing until parseString has recorded an order id. The token comes from whichever user
     * instance exists, and the server reply is ignored.
     */
    private void cancelPayOrder(){
        if(currentOrderId > 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(WeixinUser.Instance() != null){
                        PostUnpayOrderManager.cancelPayOrder(currentOrderId,WeixinUser.Instance().getWebToken());
                    }else if(SYWUser.Instance() != null){
                        PostUnpayOrderManager.cancelPayOrder(currentOrderId,SYWUser.Instance().getWebToken());
                    }
                }
            }).start();
        }
    }

    private void showVipGoods(){
        if(goodsVipsList.size() > 0){
            for (int i = 0; i < goodsVipsList.size(); i++) {
                Button button = new Button(BuyVipActivity.this);
                button.setText(goodsVipsList.get(i).getName());
                // The id is the list index, so MyOnClickListener recovers the item with
                // goodsVipsList.get(v.getId()).
                button.setId(i);
                button.setOnClickListener(new MyOnClickListener());
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.pink_button_selector);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are in pixels, so the spacing is not scaled by screen
                // density.
                params.setMargins(15,10,15,10);
                vipGoodsLayout.addView(button, params);
            }
        }
    }

    /**
     * BEGIN_GET_ORDERS is posted before the blocking post, so the waiting text shows during the
     * request. END_GET_ORDERS then carries the raw reply.
     */
    private void startPostPreOrdersBySYW(final Goods goods, final SYWUser user, final String payMethod){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg1 = new Message();
                msg1.what = BEGIN_GET_ORDERS;
                mHandler.sendMessage(msg1);
                String result = PostUnpayOrderManager.PostGoodsBySYW(goods,user,payMethod);
                Message msg2 = new Message();
                msg2.what = END_GET_ORDERS;
                msg2.obj = result;
                mHandler.sendMessage(msg2);
            }
        }).start();
    }

    /**
     * Same sequence as startPostPreOrdersBySYW, but posted with the WeChat-login user.
     */
    private void startPostPreOrderByWeixin(final Goods goods,final WeixinUser user, final String payMethod){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg1 = new Message();
                msg1.what = BEGIN_GET_ORDERS;
                mHandler.sendMessage(msg1);
                String result = PostUnpayOrderManager.PostGoodsByWeixin(goods,user,payMethod);
                Message msg2 = new Message();
                msg2.what = END_GET_ORDERS;
                msg2.obj = result;
                mHandler.sendMessage(msg2);
            }
        }).start();
    }

    /**
     * Expects a JSON array of objects with the keys read below, and appends one GoodsVip per
     * object. On a JSONException the error is only logged, and objects parsed before the failing
     * one stay in the list.
     */
    private void parseResultToJson(String result)
    {
        try {
            JSONArray array = new JSONArray(result);
            for (int i=0;i<array.length();i++) {
                JSONObject resultJsonObject = array.getJSONObject(i);
                int id = resultJsonObject.getInt("id");
                int class_id = resultJsonObject.getInt("class_id");
                int detail_id = resultJsonObject.getInt("detail_id");
                int price = resultJsonObject.getInt("price");
                String name= resultJsonObject.getString("name");
                int vipClassId = resultJsonObject.getInt("group_id");
                int days = resultJsonObject.getInt("days");
                GoodsVip vip = new GoodsVip(id,class_id,detail_id,name,price, vipClassId,days);
                goodsVipsList.add(vip);
            }
        } catch (JSONException e) {
            L.l("====e:"+e);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agreement image starts out matching the stored tag. The goods fetch begins
        // immediately, and this activity registers as the pay-finish listener so sendCode receives
        // WeChat results.
        L.title_white(this);
        setContentView(R.layout.activity_main_buy_vip);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        infoTextView = (TextView)findViewById(R.id.goods);
        infoTextView.setVisibility(View.INVISIBLE);
        returnBuyButton = (Button)findViewById(R.id.return_buy);
        vipGoodsLayout = (LinearLayout)findViewById(R.id.goods_layout);
        selectedVipImageButton = (ImageButton)findViewById(R.id.selected_vip_button);
        vipBuyButton = (Button)findViewById(R.id.vip_privacy);
        vipBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BuyVipActivity.this,VipProtocolActivity.class));
            }
        });
        if(!SharedPreferencesUtils.getSelectedVipTag(BuyVipActivity.this)){
            selectedVipImageButton.setBackgroundResource(R.drawable.secret_unselected_vip);
        }else{
            selectedVipImageButton.setBackgroundResource(R.drawable.secret_selected);
        }

        selectedVipImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is stored as 1 or 0 and read back as a boolean. Goods clicks proceed
                // only while it reads true.
                if(SharedPreferencesUtils.getSelectedVipTag(BuyVipActivity.this)){
                    selectedVipImageButton.setBackgroundResource(R.drawable.secret_unselected_vip);
                    SharedPreferencesUtils.setSelectedVipTag(BuyVipActivity.this,0);
                }else{
                    selectedVipImageButton.setBackgroundResource(R.drawable.secret_selected);
                    SharedPreferencesUtils.setSelectedVipTag(BuyVipActivity.this,1);
                }
            }
        });
        returnBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startGetClassGoods();

        WXPayEntryActivity.setPayFinishInterface(this);
    }

    public void startGetClassGoods()
    {
        new Thread(new Runnable() {
            public void run() {
                Message message = new Message();
                message.what = BEGIN_GET_GOODS;
                mHandler.sendMessage(message);
                // Always queries class_id=1. Parsing happens here on the worker thread, and the
                // handler ignores messageEnd.obj.
                String result = MyHttpHelper.sendGet(MyConstance.GET_CLASS_DETAIL_GOODS,"class_id="+String.valueOf(1));
                parseResultToJson(result);
                Message messageEnd = new Message();
                messageEnd.obj = result;
                messageEnd.what = END_GET_GOODS;
                mHandler.sendMessage(messageEnd);
            }
        }).start();

    }

    /**
     * Expects
     * {"status":1,"order_id":...,"data":{appid,partnerid,prepayid,noncestr,timestamp,package,sign}}.
     * extData embeds the id, so order_id "57" yields {"order_id":57}. A non-numeric id throws
     * before the dialog is dismissed, and the catch only logs.
     */
    private void parseString(String result){
        L.l("=========content:"+result);
        try {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            if(status == 1){
                JSONObject data = obj.getJSONObject("data");
                PayReq req = new PayReq();
                req.appId			= data.getString("appid");
                req.partnerId		= data.getString("partnerid");
                req.prepayId		= data.getString("prepayid");
                req.nonceStr		= data.getString("noncestr");
                req.timeStamp		= data.getString("timestamp");
                req.packageValue	= data.getString("package");
                req.sign			= data.getString("sign");
                req.extData			= "{\"order_id\":"+obj.getString("order_id")+"}";
                currentOrderId = Integer.parseInt(obj.getString("order_id"));
                if(mdialog != null && mdialog.isShowing()){
                    mdialog.dismiss();
                }

                // sendReq reports only whether the request reached WeChat. The payment outcome
                // arrives later through sendCode.
                if(api.sendReq(req)){
                    Toast.makeText(BuyVipActivity.this, "成功发起支付请求,等待您的支付!", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(BuyVipActivity.this, "微信支付请求失败。", Toast.LENGTH_SHORT).show();
                }

            }else{
                net.sourceforge.simcpux.L.l("========return "+status);
            }
        }catch(Exception e){
            net.sourceforge.simcpux.L.l("==========PAY_GET异常："+e.getMessage());
        }
    }

    /**
     * Checks run in order: agreement ticked, then WeChat pay support, then the user path. The
     * WeChat-login path is taken only when that user has a web token; otherwise SYWUser.Instance()
     * is passed as it is.
     */
    class MyOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            if(SharedPreferencesUtils.getSelectedVipTag(BuyVipActivity.this)){
                boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                if(isPaySupported){
                    if(WeixinUser.Instance() != null && WeixinUser.Instance().getWebToken() != null){
                        startPostPreOrderByWeixin(goodsVipsList.get(v.getId()), WeixinUser.Instance(), MyConstance.PAY_METHOD);
                    }else{
                        startPostPreOrdersBySYW(goodsVipsList.get(v.getId()), SYWUser.Instance(), MyConstance.PAY_METHOD);
                    }
                }else{
                    Toast.makeText(BuyVipActivity.this, "微信版本太低,不支持支付。", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(BuyVipActivity.this, "先阅读勾选同意VIP协议！", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
