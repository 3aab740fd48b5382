/*
 * Entry menu that connects ten on-screen controls to one shared click listener, which starts a
 * different screen depending on which control was tapped. onCreate inflates the layout, looks up
 * each control, attaches the listener, and then records the screen size through KuaiquConfig and
 * obtains the GetImageFolderSingleInstance instance.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syvolin.moutianshuiyinwang.data.GetImageFolderSingleInstance;
import com.syvolin.wscamera.ui.AboutMeActivity;
import com.syvolin.wscamera.ui.CoverCropActivity;
import com.welvevia.kuaiqu.utils.KuaiquConfig;

/**
 * @功能 主界面 选择操作界面
 */

public class MainMenuActivity extends Activity {
    private Button mCoverCropButton;
    private Button mFindOriginButton;
    private Button mHighLevelButton;
    private Button mFinishButton;
    private Button mAboutMeButton;
    private ImageView mLogoButton;
    private Button mInpaintVideoButton;
    private Button mRengongButton;
    private Button mRecommendSoftButton;
    private Button mTechButton;

    /**
     * Matches most controls by id, but matches the recommend and manual controls by reference.
     * Those reference checks work because the fields are assigned in onCreate before any click can
     * arrive.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cover_crop) {
                Intent intent = new Intent(MainMenuActivity.this, CoverCropActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.find_original) {
                Intent intent = new Intent(MainMenuActivity.this, FindOriginalActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.high_level) {
            } else if (v.getId() == R.id.finish) {
                Intent intent = new Intent(MainMenuActivity.this, FinishDealActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.tech) {
                Intent intent = new Intent(MainMenuActivity.this, TechActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.me) {
                Intent intent = new Intent(MainMenuActivity.this, AboutMeActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.logo_button || v.getId() == R.id.inpaint_video) {
            } else if (v == mRecommendSoftButton) {
                Intent intent = new Intent(MainMenuActivity.this, AppRecommendActivity.class);
                startActivity(intent);
            } else if (v == mRengongButton) {
            }

        }
    };

    /**
     * The listeners can only be attached after findViewById has filled every field, so lookup
     * comes first.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_main_activity);
        mCoverCropButton = (Button) findViewById(R.id.cover_crop);
        mFindOriginButton = (Button) findViewById(R.id.find_original);
        mHighLevelButton = (Button) findViewById(R.id.high_level);
        mFinishButton = (Button) findViewById(R.id.finish);
        mAboutMeButton = (Button) findViewById(R.id.me);
        mLogoButton = (ImageView) findViewById(R.id.logo_button);
        mInpaintVideoButton = (Button) findViewById(R.id.inpaint_video);
        mRengongButton = (Button) findViewById(R.id.rengong);
        mRecommendSoftButton = (Button) findViewById(R.id.recomment_soft);
        mTechButton = (Button) findViewById(R.id.tech);

        mCoverCropButton.setOnClickListener(listener);
        mFindOriginButton.setOnClickListener(listener);
        mHighLevelButton.setOnClickListener(listener);
        mFinishButton.setOnClickListener(listener);
        mTechButton.setOnClickListener(listener);
        mAboutMeButton.setOnClickListener(listener);
        mLogoButton.setOnClickListener(listener);
        mInpaintVideoButton.setOnClickListener(listener);
        mRecommendSoftButton.setOnClickListener(listener);
        mRengongButton.setOnClickListener(listener);

        // Runs after the views are wired. The singleton call's return value is discarded, so it
        // only runs the instance accessor with this activity.
        KuaiquConfig.initScreenWidthHeight(this, this);
        GetImageFolderSingleInstance.Instance(this);
    }
}
