/*
 * Screen that shows a points balance and tries to show a spot ad. onCreate sets the layout, then
 * initUI stores fenshu in the "ads" preferences through MyConfig.setYoumiJifen and prints it.
 * setSpotAd then reports a load failure through listener, which only logs it. When the success
 * callback is called, it moves to the main thread through a Handler on the main Looper before
 * building full-screen, centered layout params.
 */
package com.syvolin.wscamera.ad;

import com.syvolin.moutianshuiyinwang.utils.MyCatchException;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.L;

public class MainMougeAd extends MyCatchException implements View.OnClickListener {

    Context context;
    TextView mTextViewPoints;
    RelativeLayout adLayout;
    TextView mSuccessTextView;
    String todayTime = "";
    TextView mImeiTextView;
    String Imei = "";
    private int fenshu;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.l("===================MainMouge========");
        setContentView(R.layout.spot_activity_ad);
        context = this;
        initUI();
        setSpotAd();
    }

    private void initUI() {
        findViewById(com.welvevia.kuaiqu.ui.R.id.show_ad).setOnClickListener(this);
        mTextViewPoints = (TextView) findViewById(com.welvevia.kuaiqu.ui.R.id.showSpot);
        // fenshu is never assigned in this class, so it still holds its default 0, and that value
        // is what gets stored and shown.
        MyConfig.setYoumiJifen(this, fenshu);
        mTextViewPoints.setText("积分余额：" + fenshu);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored on this screen.
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.welvevia.kuaiqu.ui.R.id.show_ad:
                break;
        }
    }

    /**
     * Formats the arguments with String.format and ends the entry with the platform line
     * separator, so each call adds exactly one line to stringBuilder.
     */
    private void addTextToSb(StringBuilder stringBuilder, String pattern, Object... arguments) {
        String format = String.format(pattern, arguments);
        stringBuilder.append(format);
        stringBuilder.append(System.getProperty("line.separator"));
    }


    interface SpotViewLoadListener {
        void onSpotViewLoadSuccess();

        void onSpotViewLoadFail();
    }

    /** The ad network's spot ad is not part of the app: no ad is loaded, so loading fails. */
    private void setSpotAd() {
        // listener is a field initialized when the instance is built, so it is already set by the
        // time onCreate calls this.
        listener.onSpotViewLoadFail();
    }

    private void checkConfig() {
    }

    Runnable loadSpotView = new Runnable() {
        @Override
        public void run() {
        }
    };

    SpotViewLoadListener listener = new SpotViewLoadListener() {
        @Override
        public void onSpotViewLoadSuccess() {
            // Posting to the main Looper lets the callback be fired from any thread while the
            // layout params are built on the UI thread.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("youmi", "控件资源加载成功");
                    RelativeLayout.LayoutParams spotViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    spotViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                }
            });
        }

        @Override
        public void onSpotViewLoadFail() {
            Log.d("youmi", "控件资源加载失败");
        }
    };
}
