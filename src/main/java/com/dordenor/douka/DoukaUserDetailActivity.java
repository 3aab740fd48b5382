/*
 * Shows the details of one Douka record handed over in the launching Intent under the "user"
 * extra. onCreate binds the layout's text and image views, fills them from the record's getters,
 * passes the head-image URL to the shared ImageLoader for the image view, and makes the back
 * button close the screen. When the intent or the extra is missing, the views keep whatever the
 * layout defines.
 */
package com.dordenor.douka;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.douka.model.Douka;
import com.syvolin.wscamera.data.ImageLoader;

public class DoukaUserDetailActivity extends AppCompatActivity{
    private Button backDoushangButton;
    private TextView userZone;
    private TextView userNickName;
    private TextView userSource;
    private TextView userSkill;
    private TextView userWantGet;

    private TextView userLink;
    private TextView userCity;
    private TextView userCallName;

    private ImageView userImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 沉浸式处理
        Window window = getWindow();
        // The translucent status flag is added before setContentView so the layout is drawn under
        // the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_doushang_detail);
        userZone=(TextView)findViewById(R.id.user_zone);
        userNickName=(TextView)findViewById(R.id.user_nickname);
        userSource=(TextView)findViewById(R.id.user_source);
        userSkill=(TextView)findViewById(R.id.user_skill);
        userZone=(TextView)findViewById(R.id.user_zone);
        userWantGet=(TextView)findViewById(R.id.user_want_get );
        userLink=(TextView)findViewById(R.id.user_link);
        userCity=(TextView)findViewById(R.id.user_city);
        userCallName=(TextView)findViewById(R.id.call_name);
        userImageView=(ImageView)findViewById(R.id.user_img);
        backDoushangButton=(Button)findViewById(R.id.back_doushang_button);

        Intent intent=getIntent();
        if(intent!=null){
            // getSerializableExtra returns null when no "user" extra was put, and the null check
            // then skips all filling; the list screen always puts a Douka here.
            Douka douka=(Douka)intent.getSerializableExtra("user");
            if(douka!=null) {
                userZone.setText(douka.getZone());
                userNickName.setText(douka.getNickName());
                userSource.setText(douka.getSource());
                userSkill.setText(douka.getSkill());
                userWantGet.setText(douka.getWantGet());
                // Phone and WeChat share one view on two lines; a null from either getter is shown
                // as the text "null" by string concatenation.
                userLink.setText("电话："+douka.getPhone()+"\n微信:"+douka.getWeixinNumber());
                userCallName.setText(douka.getCallName());
                userCity.setText(douka.getCity());
                userZone.setText(douka.getZone());
                // The loader is fetched through its shared getInstance with the library's own
                // thread count and LIFO type, and binds the URL's image to userImageView.
                ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO)
                        .loadImage(douka.getHeadImgUrl(), userImageView);

            }
        }
        backDoushangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the activity that started this one, usually the list
                // screen.
                finish();
            }
        });

    }
}
