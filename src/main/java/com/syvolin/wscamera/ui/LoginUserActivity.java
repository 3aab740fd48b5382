/*
 * Runs a login screen with two paths: an account login that takes a username and password, and a
 * Weixin authorization login. Both paths are blocked until the agreement toggle is ticked; that
 * choice is kept through SharedPreferencesUtils and reset to unticked each time the screen is
 * created. A click starts a WXLoginThread, which calls LoginUserManager off the main thread and
 * posts message codes to mHandler. The handler updates a DialogPlus wait dialog, shows toasts and,
 * on success, finishes with RESULT_OK. The Weixin path has two steps: the click sends a SendAuth
 * request, then WXEntryActivity calls rebackCode with the returned code, which starts the
 * server-side authorization.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.moutianshuiyinwang.utils.SharedPreferencesUtils;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;
import com.syvolin.utils.SecurityUtil;
import com.syvolin.wscamera.ui.wxapi.WXEntryActivity;
import com.syvolin.wscamera.utils.L;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.MD5;

public class LoginUserActivity extends Activity implements WXEntryActivity.WeixinInterface {
    private ImageButton selectedReadImageButton;

    private Button loginButton;

    private Button weixinLoginButton;

    private Button returnBackButton;

    private Button userSecretButton;//隐私

    private Button userProtocolButton;

    private EditText usernameEditText;

    private EditText passwordEditText;

    private DialogPlus dialog;

    private IWXAPI api;
    /**
     * FirstShouQuan, YanZhengGuoQi and SYWLOGIN are task tags compared only in WXLoginThread.run;
     * they share values with some message codes below, but the two sets are never compared with
     * each other.
     */
    private int FirstShouQuan = 1;

    private int YanZhengGuoQi = 2;

    private int SYWLOGIN = 3;

    /**
     * Message codes consumed by mHandler, each posted through sendHandlerMessage from a click or
     * from the worker thread.
     */
    private static final int BEGIN_WEIXIN = 2;

    private static final int SYSTEM_USER_FAIL = 3;

    private static final int SYSTEM_USER_SUCCESS = 4;

    private static final int END_WEB = 5;

    private static final int BEGIN_WEB = 6;

    private static final int VALIDATE_TOKEN_FAIL = 7;

    private static final int VALIDATE_TOKEN_SUCCESS = 8;

    private static final int AUTH_FAIL = 9;

    private static final int AUTH_SUCCESS = 10;

    private static final int BEGIN_SERVER = 11;

    /**
     * Threshold for the value returned by api.getWXAppSupportAPI(); a lower value stops Weixin
     * login and shows that value in hex in a toast.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Created while the activity is being built, so it is bound to that thread's looper; worker
     * threads post codes here so that every dialog and toast change runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == AUTH_SUCCESS) {
                // Dismisses the dialog that an earlier BEGIN_WEIXIN message created and showed.
                dialog.dismiss();
                finishLoginUserActivity("wx_login");
                Toast.makeText(LoginUserActivity.this,
                        WeixinUser.Instance().getNickname() + "授权成功登录!", Toast.LENGTH_SHORT)
                        .show();
            } else if (msg.what == AUTH_FAIL) {
                dialog.dismiss();
                Toast.makeText(LoginUserActivity.this, "授权登录失败!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == VALIDATE_TOKEN_SUCCESS) {
                // Finishes directly, with no dialog dismissal or toast, unlike the AUTH_SUCCESS
                // branch.
                finishLoginUserActivity("wx_login");
            } else if (msg.what == VALIDATE_TOKEN_FAIL) {
                Toast.makeText(LoginUserActivity.this,
                        WeixinUser.Instance().getNickname() + "验证刷新认证登录失败,重新授权...",
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == BEGIN_WEIXIN) {
                // createDialog replaces any dialog still showing, so each login attempt gets a
                // fresh wait dialog.
                createDialog();
                ((TextView) dialog.findViewById(R.id.info))
                        .setText("启动微信授权中...");
                dialog.show();
            } else if (msg.what == BEGIN_SERVER) {
                ((TextView) dialog.findViewById(R.id.info))
                        .setText("微信用户连接服务器中...");
            } else if (msg.what == BEGIN_WEB) {
                createDialog();
                ((TextView) dialog.findViewById(R.id.info))
                        .setText("系统用户登录中...");
                dialog.show();
            } else if (msg.what == END_WEB) {
                dialog.dismiss();
            } else if (msg.what == SYSTEM_USER_SUCCESS) {
                dialog.dismiss();
                Toast.makeText(LoginUserActivity.this,
                        SYWUser.Instance().getUsername() + " 系统用户成功登录中!", Toast.LENGTH_SHORT).show();
                finishLoginUserActivity("syw_login");
            } else if (msg.what == SYSTEM_USER_FAIL) {
                dialog.dismiss();
                Toast.makeText(LoginUserActivity.this, "系统用户登录失败!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Dismisses the visible dialog before the field is overwritten, because later dismiss calls
     * can only reach the dialog the field holds.
     */
    private void createDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogPlus.newDialog(LoginUserActivity.this)
                .setContentHolder(new ViewHolder(R.layout.logout_wait_layout))
                .setGravity(Gravity.CENTER).create();
    }

    /**
     * The "from" extra tells the caller which login completed: "wx_login" or "syw_login".
     */
    private void finishLoginUserActivity(String loginTag) {
        Intent intent = new Intent();
        intent.putExtra("from", loginTag);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_main_login_user);
        selectedReadImageButton = (ImageButton) findViewById(R.id.selected_image_button);
        usernameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login);
        weixinLoginButton = (Button) findViewById(R.id.weixinlogin);
        returnBackButton = (Button) findViewById(R.id.returnback);
        returnBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // Unticks the agreement each time the screen is created, before the toggle listener and
        // the initial background are set up.
        SharedPreferencesUtils.setSelectedReadTag(LoginUserActivity.this, 0);
        selectedReadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.l("=====click===come===");
                // Each tap flips the stored tag between 1 and 0 and switches the background to
                // match.
                if (SharedPreferencesUtils
                        .getSelectedReadTag(LoginUserActivity.this)) {
                    selectedReadImageButton
                            .setBackgroundResource(R.drawable.secret_unselected);
                    SharedPreferencesUtils.setSelectedReadTag(
                            LoginUserActivity.this, 0);
                } else {
                    selectedReadImageButton
                            .setBackgroundResource(R.drawable.secret_selected);
                    SharedPreferencesUtils.setSelectedReadTag(
                            LoginUserActivity.this, 1);
                }
            }
        });
        userProtocolButton = (Button) findViewById(R.id.user_privacy);
        userSecretButton = (Button) findViewById(R.id.user_secret);

        // Sets the initial background from the stored tag.
        if (!SharedPreferencesUtils.getSelectedReadTag(LoginUserActivity.this)) {
            selectedReadImageButton
                    .setBackgroundResource(R.drawable.secret_unselected);
        } else {
            selectedReadImageButton
                    .setBackgroundResource(R.drawable.secret_selected);
        }

        userSecretButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginUserActivity.this,
                        AboutPrivacyActivity.class);
                startActivity(intent);
            }
        });
        userProtocolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginUserActivity.this,
                        UserProtocolActivity.class);
                startActivity(intent);
            }
        });

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(LoginUserActivity.this,
                "WX_APP_ID_PLACEHOLDER", false);
        // 将该app注册到微信
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SharedPreferencesUtils
                        .getSelectedReadTag(LoginUserActivity.this)) {
                    // Both click handlers read the stored tag, not the button's look, to decide
                    // whether the agreement is accepted.
                    String username = usernameEditText.getText().toString();
                    String password = passwordEditText.getText().toString();
                    L.l("=============username:" + username);
                    // Only completely empty fields are rejected; a username or password made only
                    // of spaces passes.
                    if (!("".equalsIgnoreCase(username)) && !("".equalsIgnoreCase(password))) {
                        // The password is encrypted with the MD5 digest of the username as the
                        // key, and both values are stored on the SYWUser singleton; the thread
                        // receives that same singleton.
                        String usernameDigest = MD5
                                .getMessageDigest(username.getBytes());
                        SYWUser.Instance().setUserName(username)
                                .setPassword(SecurityUtil.encrypt(password, usernameDigest));
                        new WXLoginThread(SYWUser.Instance(), SYWLOGIN).start();
                    } else {
                        Toast.makeText(LoginUserActivity.this, "请先输入用户名和密码", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(LoginUserActivity.this, "先勾选同意下面的协议！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // weixinLoginButton
        weixinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesUtils
                        .getSelectedReadTag(LoginUserActivity.this)) {
                    int wxSdkVersion = api.getWXAppSupportAPI();
                    if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                        // The request asks for the snsapi_userinfo scope; the resulting code comes
                        // back through WXEntryActivity into rebackCode.
                        SendAuth.Req auth = new SendAuth.Req();
                        auth.scope = "snsapi_userinfo";
                        auth.state = "carjob_wx_login";
                        boolean sent = api.sendReq(auth);
                        L.l("============Tag:" + sent);
                        if (sent) {
                            L.l("=======1=====Tag:" + sent);
                            // The wait dialog appears only when sendReq returns true; a false
                            // return is only logged.
                            sendHandlerMessage(BEGIN_WEIXIN);
                        } else {
                            L.l("======2======Tag:" + sent);
                        }
                    } else {
                        Toast.makeText(LoginUserActivity.this,
                                "wxSdkVersion = "
                                        + Integer.toHexString(wxSdkVersion)
                                        + "\n微信版本过低不支持",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginUserActivity.this, "先勾选同意下面的协议！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Registers this instance with WXEntryActivity so that the authorization result reaches
        // rebackCode here.
        WXEntryActivity.setWeixinInterface(LoginUserActivity.this);
    }

    /**
     * Builds the authorization URL from WEB_ACCESS_URL plus the code and MT_ID. For a code "abc"
     * it appends "code=abc&mt_id=" followed by MT_ID. The state argument is not used.
     */
    @Override
    public void rebackCode(String state, String code) {
        // 设置接口，获取code信息
        new WXLoginThread(MyConstance.WEB_ACCESS_URL + "code=" + code
                + "&mt_id=" + MyConstance.MT_ID, FirstShouQuan).start();
    }

    /**
     * Each constructor sets one payload (a URL, a WeixinUser or an SYWUser) together with a tag,
     * and run picks the branch that matches that tag.
     */
    private class WXLoginThread extends Thread {
        private String url;

        private SYWUser sywUser;

        private WeixinUser user;

        private int tag;

        public WXLoginThread(String url, int tag) {
            this.url = url;
            this.tag = tag;
        }

        public WXLoginThread(WeixinUser user, int tag) {
            this.user = user;
            this.tag = tag;
        }

        public WXLoginThread(SYWUser sywUser, int tag) {
            this.sywUser = sywUser;
            this.tag = tag;
        }

        /**
         * A tag that matches none of the three branches makes the thread end without posting
         * anything.
         */
        public void run() {
            if (tag == FirstShouQuan) {
                sendHandlerMessage(BEGIN_SERVER);
                weixinShouQuan(url);
            } else if (tag == YanZhengGuoQi) {
                if (LoginUserManager.isUserValid(user)) {
                    sendHandlerMessage(VALIDATE_TOKEN_SUCCESS);
                } else {
                    sendHandlerMessage(VALIDATE_TOKEN_FAIL);
                }
            } else if (tag == SYWLOGIN) {
                sendHandlerMessage(BEGIN_WEB);
                systemUserLogin(sywUser);
            }
        }

        /**
         * Posts success before saving the SYWUser singleton's toString through MyPreferenceUtil;
         * both steps happen on this worker thread.
         */
        private void systemUserLogin(SYWUser sywUser) {
            if (LoginUserManager.sywLogin(sywUser)) {
                sendHandlerMessage(SYSTEM_USER_SUCCESS);
                MyPreferenceUtil.setSYWUserLocal(LoginUserActivity.this,
                        SYWUser.Instance().toString());
            } else {
                sendHandlerMessage(SYSTEM_USER_FAIL);
            }
        }

        private void weixinShouQuan(String url) {
            // When firstGetUserInfo succeeds, this posts AUTH_SUCCESS, saves WeixinUser.Instance()
            // locally, and then sends it to the server, all on the worker thread.
            if (LoginUserManager.firstGetUserInfo(url)) {// 进行第一次授权
                sendHandlerMessage(AUTH_SUCCESS);
                MyPreferenceUtil.setWeixinUserLocal(LoginUserActivity.this,
                        WeixinUser.Instance().toString());
                // 将微信用户信息更新到服务器
                LoginUserManager.updateWeixinUserToServer(WeixinUser.Instance());
            } else {
                sendHandlerMessage(AUTH_FAIL);
            }
        }
    }

    /**
     * Callable from any thread; messages are handled in the order they are posted, so BEGIN_WEB
     * shows the dialog before a SYSTEM_USER result dismisses it.
     */
    private void sendHandlerMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        mHandler.sendMessage(msg);
    }
}
