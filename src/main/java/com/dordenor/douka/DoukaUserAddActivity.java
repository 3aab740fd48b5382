/*
 * Collects a new entry from ten text fields and, on the save tap, checks sign-in and the four
 * required fields. It then posts the entry on a background thread through
 * DoushangFactoryManager.addDouka and switches back to the main thread to report the outcome. The
 * save button stays disabled while a request is running, so repeated taps don't start a second
 * one. Success closes the screen, and failure re-enables the button for another try. Every value
 * is read through text(), so what reaches the server is trimmed.
 */
package com.dordenor.douka;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dordenor.douka.manager.DoushangFactoryManager;
import com.dordenor.douka.model.Douka;
import com.syvolin.manager.LoginUserManager;

/**
 * Form for a new Douka of the signed-in user, with the fields the detail screen shows. The ones the
 * list shows (nickname, call name, city, source) must be filled. The entry is sent with the user's
 * name and web token; once the server has stored it the screen closes.
 */
public class DoukaUserAddActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 沉浸式处理
        Window window = getWindow();
        // The flag is set before setContentView, so the layout is inflated with a translucent
        // status bar over it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_douka_user_add);
        // The fields are final because the anonymous click listeners below capture them.
        final EditText nickName = (EditText) findViewById(R.id.add_nickname);
        final EditText callName = (EditText) findViewById(R.id.add_call_name);
        final EditText city = (EditText) findViewById(R.id.add_city);
        final EditText source = (EditText) findViewById(R.id.add_source);
        final EditText zone = (EditText) findViewById(R.id.add_zone);
        final EditText skill = (EditText) findViewById(R.id.add_skill);
        final EditText wantGet = (EditText) findViewById(R.id.add_want_get);
        final EditText phone = (EditText) findViewById(R.id.add_phone);
        final EditText weixin = (EditText) findViewById(R.id.add_weixin);
        final EditText headImgUrl = (EditText) findViewById(R.id.add_head_img_url);
        final Button saveButton = (Button) findViewById(R.id.save_douka);
        findViewById(R.id.back_douka_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is checked on each tap rather than once at creation, so a user who is no
                // longer signed in is stopped here before any request is built.
                if (!LoginUserManager.isLogin()) {
                    Toast.makeText(DoukaUserAddActivity.this, R.string.douka_login_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The required fields are checked in this order, and the first empty one ends the
                // tap with a toast built from its hint. For example, with the nickname filled and
                // the call name blank, the toast uses the call name's hint and city and source are
                // not checked. A field holding only spaces counts as empty because text() trims.
                for (EditText required : new EditText[]{nickName, callName, city, source}) {
                    if (text(required).isEmpty()) {
                        Toast.makeText(DoukaUserAddActivity.this, getString(R.string.douka_fill, required.getHint()), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The optional fields may be empty strings here; they are still set and sent, just
                // with empty values.
                final Douka douka = new Douka().setNickName(text(nickName)).setCallName(text(callName)).setCity(text(city))
                        .setSource(text(source)).setZone(text(zone)).setSkill(text(skill)).setWantGet(text(wantGet))
                        .setPhone(text(phone)).setWeixinNumber(text(weixin)).setHeadImgUrl(text(headImgUrl));
                // The button is disabled before the thread starts, so no second tap can slip in
                // between.
                saveButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // addDouka blocks on the network, which is why it runs off the main
                        // thread. It reports every failure as false rather than throwing.
                        final boolean saved = DoushangFactoryManager.addDouka(LoginUserManager.getLogingUser().getUsername(),
                                LoginUserManager.getLogingUser().getWebToken(), douka);
                        // Toasts and changes to the button must happen on the main thread, so the
                        // result is handed back through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DoukaUserAddActivity.this, saved ? R.string.douka_saved : R.string.douka_save_failed, Toast.LENGTH_SHORT).show();
                                if (saved) {
                                    finish();
                                } else {
                                    saveButton.setEnabled(true);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Surrounding whitespace is dropped, so "  Beijing " is stored as "Beijing" and "   " becomes
     * empty.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }
}
