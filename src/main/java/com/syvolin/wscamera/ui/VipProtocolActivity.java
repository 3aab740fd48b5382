/*
 * Shows the VIP protocol page from the server in a zoomable WebView and closes when the back
 * button is pressed.
 */
package com.syvolin.wscamera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.syvolin.utils.MyConstance;
import com.syvolin.wscamera.utils.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class VipProtocolActivity extends Activity {
    WebView mInfo;
    Button mBackButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_vip_potocol);
        mInfo=(WebView)findViewById(R.id.web_info);
        mBackButton=(Button)findViewById(R.id.returnback);
        // Forces the back button visible whatever the layout sets.
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击关闭按钮，退出页面
                finish();
            }
        });
        loadProtocolPage();
    }
    private void loadProtocolPage() {
        WebSettings settings = mInfo.getSettings();
        // Turns off WebView's saving of form passwords for this page.
        settings.setSavePassword(false);
        settings.setSupportZoom(true);//开启缩放
        settings.setBuiltInZoomControls(true);//开启手势缩放
        // The address is MyConstance.SERVER followed by "/app_secret/vip.html".
        mInfo.loadUrl(MyConstance.SERVER + "/app_secret/vip.html");
    }
    /**
     * Reads an asset file as text and returns it, or "" when it cannot be opened. readLine drops
     * line breaks, so lines are joined with nothing between them: "a\nb" comes back as "ab". If
     * reading fails partway, the text read so far is kept and returned.
     */
    public String getFromAssets(String fileName) {
        String result = "";
        //读取inputReader，注意readLine读取的是一行，因此要一直读到null为止
        try (BufferedReader buffReader = new BufferedReader(
                new InputStreamReader(getResources().getAssets().open(fileName)))) {
            String line = "";
            //拼装字符串
            while ((line = buffReader.readLine()) != null) {
                result = result + line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //返回读取到的结果
        return result;
    }
}
