package com.syvolin.wscamera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.MyPreferenceUtil;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.utils.PermissionUtils;

/**
 * The "me" page: who is signed in and whether a VIP; sign in or out, buy VIP, grant the storage and
 * camera/audio permissions other screens send users here for, settings, privacy policy and user
 * agreement.
 */
public class AboutMeActivity extends BasePermissionActivity implements View.OnClickListener {
    /** The request codes the home uses for the same permissions. */
    private static final int CAMERA_PERMISSION = 100;
    private static final int WRITE_PERMISSION = 101;

    private TextView mNameTextView;
    private TextView mVipTextView;
    private View mLoginButton;
    private View mLogoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_about_me);
        mNameTextView = (TextView) findViewById(R.id.about_me_name);
        mVipTextView = (TextView) findViewById(R.id.about_me_vip);
        mLoginButton = findViewById(R.id.about_me_login);
        mLogoutButton = findViewById(R.id.about_me_logout);
        for (int id : new int[]{R.id.returnback, R.id.about_me_login, R.id.about_me_logout, R.id.about_me_buy_vip,
                R.id.about_me_write, R.id.about_me_camera, R.id.about_me_setting, R.id.about_me_privacy, R.id.about_me_protocol}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /** Sign-in and VIP purchase happen on other screens, so the user is shown again on return. */
    @Override
    protected void onResume() {
        super.onResume();
        showUser();
    }

    private void showUser() {
        SYWUser user = LoginUserManager.getLogingUser();
        if (user == null) {
            mNameTextView.setText(R.string.about_me_not_login);
            mVipTextView.setText("");
        } else {
            mNameTextView.setText(user instanceof WeixinUser ? ((WeixinUser) user).getNickname() : user.getUsername());
            mVipTextView.setText(LoginUserManager.isVIP() ? getString(R.string.about_me_vip, user.getEndTime()) : getString(R.string.about_me_normal));
        }
        mLoginButton.setVisibility(user == null ? View.VISIBLE : View.GONE);
        mLogoutButton.setVisibility(user == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.returnback) {
            finish();
        } else if (id == R.id.about_me_login) {
            startActivity(new Intent(this, LoginUserActivity.class));
        } else if (id == R.id.about_me_logout) {
            // Signed out: no user holds a web token any more; the saved copies go too.
            LoginUserManager.getLogingUser().setWebToken(null);
            MyPreferenceUtil.setWeixinUserLocal(this, null);
            SYWUser.Instance().clear(this);
            showUser();
        } else if (id == R.id.about_me_buy_vip) {
            startActivity(new Intent(this, BuyVipActivity.class));
        } else if (id == R.id.about_me_write) {
            if (PermissionUtils.haveWriteRead(this, this, WRITE_PERMISSION, true)) {
                onSucceed(WRITE_PERMISSION);
            }
        } else if (id == R.id.about_me_camera) {
            if (PermissionUtils.haveCameraAudio(this, this, CAMERA_PERMISSION, true)) {
                onSucceed(CAMERA_PERMISSION);
            }
        } else if (id == R.id.about_me_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.about_me_privacy) {
            startActivity(new Intent(this, AboutPrivacyActivity.class));
        } else if (id == R.id.about_me_protocol) {
            startActivity(new Intent(this, UserProtocolActivity.class));
        }
    }

    @Override
    public void onSucceed(int requestCode) {
        Toast.makeText(this, R.string.about_me_granted, Toast.LENGTH_SHORT).show();
    }

    /** A refusal is counted as the home counts it; the user is told where to grant it now. */
    @Override
    public void onFailed(int requestCode) {
        if (requestCode == WRITE_PERMISSION) {
            PermissionUtils.adjustWritePermissionFailCount(this, this, WRITE_PERMISSION, false);
        } else {
            PermissionUtils.adjustCameraPermissionFailCount(this, this, CAMERA_PERMISSION, false);
        }
        Toast.makeText(this, R.string.about_me_refused, Toast.LENGTH_LONG).show();
    }
}
