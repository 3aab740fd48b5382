/*
 * Searches pictures by words. A tap trims the typed words and, if any are left, runs find on a new
 * thread; find GETs the server's image search and parses its "data" array into BaiduImageInfo
 * hits. The list, or null on any failure, is posted to mHandler on the main thread. The handler
 * shows a toast for failure or no hit, and otherwise starts ShowBaiduImageActivity with the hits
 * in a Bundle.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvolin.https.MyHttpHelper;
import com.syvolin.utils.MyConstance;
import com.syvolin.wscamera.model.BaiduImageInfo;
import com.syvolin.wscamera.ui.ShowBaiduImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Finds pictures by words: the words go to the server's image search, and its hits are shown by
 * ShowBaiduImageActivity.
 */
public class FindOriginalActivity extends Activity {
    public static final String IMAGE_SEARCH_URL = MyConstance.SERVER + "/image/search";

    private EditText mWordEditText;

    /** Gets the hits of a search (null when the search failed). */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is exactly what find returned: null means it threw, and an empty list means
            // the server sent no hits.
            ArrayList<BaiduImageInfo> hits = (ArrayList<BaiduImageInfo>) msg.obj;
            if (hits == null) {
                Toast.makeText(FindOriginalActivity.this, R.string.find_original_failed, Toast.LENGTH_SHORT).show();
            } else if (hits.isEmpty()) {
                Toast.makeText(FindOriginalActivity.this, R.string.find_original_no_hit, Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("all_find", hits);
                Intent intent = new Intent(FindOriginalActivity.this, ShowBaiduImageActivity.class);
                intent.putExtra("DATA", bundle);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_original);
        mWordEditText = (EditText) findViewById(R.id.find_word);
        findViewById(R.id.find_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mWordEditText.getText().toString().trim());
            }
        });
        findViewById(R.id.returnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void search(final String word) {
        // Checked before any thread starts; the click handler trims first, so input of only spaces
        // also ends here.
        if (word.isEmpty()) {
            Toast.makeText(this, R.string.find_original_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on this worker thread; only the Message crosses back, and
                // handleMessage never reads its what code.
                mHandler.obtainMessage(0, find(word)).sendToTarget();
            }
        }).start();
    }

    /** The server's hits for the words, or null when the search cannot be done. */
    private static ArrayList<BaiduImageInfo> find(String word) {
        try {
            // The words are URL-encoded as UTF-8 before they join the query, so spaces and Chinese
            // characters survive; "red car" goes out as word=red+car.
            JSONArray data = new JSONObject(MyHttpHelper.sendGet(IMAGE_SEARCH_URL, "word=" + URLEncoder.encode(word, "UTF-8")))
                    .getJSONArray("data");
            ArrayList<BaiduImageInfo> hits = new ArrayList<BaiduImageInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject hit = data.getJSONObject(i);
                BaiduImageInfo info = new BaiduImageInfo();
                // objURL and thumbURL use getString, so a hit without either throws and the whole
                // search becomes null. The other fields use opt getters and fall back to 0 or an
                // empty string.
                info.objURL = hit.getString("objURL");
                info.thumbURL = hit.getString("thumbURL");
                info.width = hit.optInt("width");
                info.height = hit.optInt("height");
                info.fromPageTitle = hit.optString("fromPageTitle");
                info.objType = hit.optString("objType");
                hits.add(info);
            }
            return hits;
        } catch (Exception e) {
            return null;
        }
    }
}
