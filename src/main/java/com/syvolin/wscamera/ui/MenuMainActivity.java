/*
 * Runs the app's home screen, which shows the signed-in user's name, membership line and avatar,
 * an auto-cycling ad carousel, a video strip and a grid of feature tiles that each open another
 * screen. Video pages are fetched on short-lived worker threads and handed as messages to
 * mVideoPictureHandler on the main thread, which is the only place videosList is changed and which
 * then refreshes the strip's adapter. The write permission (request code 101) gates preparing the
 * work folder and loading videos, the camera permission (code 100) gates the camera screen, and
 * code 102 gates the finished-watermark screen; onSucceed and onFailed dispatch on these codes.
 * Loads start from onCreate, onResume, pull-to-refresh, load-more and a granted write request, and
 * all of them share currentPage and continueLoadMore.
 */
package com.syvolin.wscamera.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.huawei.hms.videoeditor.MainEditVideoActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syvolin.imageedit.activity.MainEditImageActivity;
import com.syvolin.imageedit.activity.MainPuzzleActivity;
import com.syvolin.imageedit.activity.MainSwitchActivity;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.WeixinUser;
import com.syvolin.moutianshuiyinwang.ui.view.HorizontalListView;
import com.syvolin.moutianshuiyinwang.utils.MyConfig;
import com.syvolin.wscamera.manager.VideoFactoryManager;
import com.syvolin.wscamera.model.ADInfo;
import com.syvolin.wscamera.model.Video;
import com.syvolin.wscamera.ui.adapter.HorizontalVideoListViewAdapter;
import com.syvolin.wscamera.ui.adapter.VideoAdapter;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.utils.PermissionUtils;
import com.syvolin.wscamera.view.CycleViewPager;
import com.syvolin.wscamera.view.ViewFactory;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class MenuMainActivity extends BasePermissionActivity implements VideoAdapter.MyItemClickListener, VideoAdapter.MyItemLongClickListener, BasePermissionActivity.AgreeMainInterface {

    /**
     * Message code for mHandler that shows the camera and recording note dialog; mHandler treats
     * any other code as a request to show the write-permission dialog.
     */
    private static int AGREE_CAMERA_PERMISSION = 3;

    /**
     * Message codes for mHandlerTitleImage: 1 carries a downloaded avatar bitmap in obj, and 2
     * asks for the bundled default avatar.
     */
    private static int UPDATE_TITLE_IMG = 1;
    private static int UPDATE_TITLE_IMAGE_DEFAULT = 2;

    /*
        功能中心的按钮
     */
    private RelativeLayout addwatermark;

    private LinearLayout yijingshuiyin;

    private RelativeLayout crop_paint;

    private RelativeLayout pin_tu;

    private RelativeLayout find_pictures;

    private RelativeLayout sub_watermark;

    private RelativeLayout video_watermark;

    private RelativeLayout crop_video;

    private RelativeLayout videoAudio;

    private RelativeLayout puzzlePicture;

    private RelativeLayout all_function;

    private Button moreTemplateButton;

    private Button buyVipButton;

    private CircleImageView homeUserImageView;

    private TextView homeUserNameTextView;
    private TextView homeVipTimeTextView;
    private LinearLayout cameraButton;
    private LinearLayout meButton;

    /**
     * 导航下边的按钮
     */
    private Button moreSourceButton;

    /*
    ======Horizontal List Adapter
     */
    private HorizontalListView mHorizontalListView;
    private HorizontalVideoListViewAdapter mHorizontalVideoAdapter;

    /**
     *  视频列
     */
    private XRecyclerView videoRecycleView;

    private VideoAdapter mVideoAdapter;

    /*
         广告滚动图======
          */
    private CycleViewPager cycleViewPager;

    /**
     * Carousel pages in display order, padded with a copy of the last ad at the front and a copy
     * of the first ad at the end, so 3 ads give 5 views.
     */
    private List<ImageView> views = new ArrayList<>();

    private List<ADInfo> infos = new ArrayList<>();

    /**
     * Base address for the ad images, read from the "wscamera.server" system property, with a
     * built-in default when the property is unset; each entry of imageUrls appends a fixed path to
     * it.
     */
    private static final String ADS_HOST = System.getProperty("wscamera.server", "http://ads.example");
    private String[] imageUrls = {ADS_HOST + "/uploads/ads1.jpg",
                    ADS_HOST + "/uploads/ads2.jpg",
                    ADS_HOST + "/uploads/ads3.jpg"};


    private long exitTime = 0;

    /**
     * One-based page number for the next request; refresh and onResume reset it to 1 and load-more
     * increments it before requesting.
     */
    private int currentPage = 1;

    /**
     * Set in mVideoPictureHandler to the list size before new items are appended, e.g. 10 when
     * a second batch of 10 follows the first.
     */
    private int positionStart;
    /**
     * Size of the most recently fetched batch, written on the loader thread.
     */
    private int itemCount;

    private ArrayList<Video> videosList = new ArrayList<>();


    /**
     * Cleared when a batch returns fewer than the page size of 10; for example, a batch of 7 means
     * the last page was reached, so onLoadMore only shows a toast and requests nothing.
     */
    private boolean continueLoadMore = true;

    /**
     * Message code for a parsed video batch, where arg1 carries the load mode and obj carries the
     * list.
     */
    private final  int GET_VIDEOS_SUCCESS = 101;

    private Bitmap userTitleImage = null;


    /**
     * Created on the main thread with no explicit looper, so its messages run there and it can
     * touch homeUserImageView even when a worker thread sends them.
     */
    private Handler mHandlerTitleImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_TITLE_IMG) {
                userTitleImage =  (Bitmap) msg.obj;
                homeUserImageView.setImageBitmap(userTitleImage);
            }
            else if (msg.what == UPDATE_TITLE_IMAGE_DEFAULT) {
                homeUserImageView.setImageBitmap(BitmapFactory.decodeResource(MenuMainActivity.this.getResources(), R.drawable.user_img));
            }
        }
    };





    /**
     * The only sender shown is the camera tile, which sends AGREE_CAMERA_PERMISSION when the
     * camera permission has never been refused.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == AGREE_CAMERA_PERMISSION) {

                showNoteUserDialog("软件需要您同意授权我们【相机】【录音】权限，才能初始化打开相机，进行视频拍摄。请根据您是否需要此功能授权。");
                L.l("=======agree:1");

            } else {
                showWritePermissionDialog();
            }


        }
    };

    /**
     * 权限监听
     */
    @Override
    public void haveAgree(boolean isAgree) {
            // isAgree is not consulted, and this always requests the camera permission with code
            // 100; a grant reaches onSucceed, which opens CameraActivity, and a refusal reaches
            // onFailed, which updates the camera fail count.
            haveGetPermissionForCamera(100, true);
    }

    /**
     * If write access is already held, this prepares the folder and reloads the current page in
     * replace mode right away. Otherwise it explains the need in a dialog and requests the
     * permission only when it has never been refused before.
     */
    private void showWritePermissionDialog() {
        if(haveGetPermissionForWrite(101, false)){
            prepareWSCameraFolder();
            startLoadData(currentPage, 0);
        }
        else {
            View writeDialogView = LayoutInflater.from(this).inflate(R.layout.alert_write_dialog, null, false);
            TextView infoTxt = (TextView) writeDialogView.findViewById(R.id.txt_info);
            infoTxt.setText(R.string.msg_privacy_write);

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.write_title))
                    .setView(writeDialogView)
                    .setNegativeButton("暂不授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Records a refusal so later prompts can be skipped; the toast points
                            // the user to system settings instead.
                            MyConfig.setRejectPermissionCount(MenuMainActivity.this, 1);
                            Toast.makeText(MenuMainActivity.this, "默认不授权，不再提示，需要授权请到【设置】", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("同意授权",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A prior failure blocks a new system request; the user is sent to the
                            // Me screen to grant it there.
                            if (PermissionUtils.getWritePermissionFailCount(MenuMainActivity.this) == 0) {
                                haveGetPermissionForWrite(101, true);
                            }else {
                                Toast.makeText(MenuMainActivity.this, "此前已拒绝过【存储】权限，请到【我的】授权。", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).create().show();

        }
    }

    /*
    ===================权限处理=======================
     */
    /**
     * Successful authorization.
     * @param requestCode Request code to distinguish different authorization.
     */
    @Override
    public void onSucceed(int requestCode) {
        // 101 comes from the write checks in this screen, 102 from the finished-watermark tile
        // after the user agrees, and 100 from haveAgree or the camera tile.
        if (requestCode == 101) {
            prepareWSCameraFolder();
            startLoadData(currentPage, 0);
        }
        else if (requestCode == 102) {
            Intent addwaterIntent = new Intent(this, FinishedWatermarkActivity.class);
            startActivity(addwaterIntent);

        } else if (requestCode == 100) {
            startActivity(new Intent(this, CameraActivity.class));
        }
    }

    /**
     * Failed to authorize.
     * @param requestCode Request code to distinguish different authorization.
     */
    @Override
    public void onFailed(int requestCode) {

        // Only codes 101 and 100 change a fail count; a refused 102 request changes nothing here,
        // and the tile's next check finds the write permission still missing.
        if (requestCode == 101) { //  拒绝写权限
            PermissionUtils.adjustWritePermissionFailCount(this, this, 101, false);
        }
        else if (requestCode == 100) { // 拒绝相机 权限
            PermissionUtils.adjustCameraPermissionFailCount(this, this, 100, false);
        }

    }



    private void updateView() {
        if (videosList != null) {
            mVideoAdapter.setVideoData(videosList);
            // positionStart is written by the success message's handler and itemCount by the
            // loader thread just before it sends that message.
            mVideoAdapter.notifyItemChanged(positionStart, itemCount);
            videoRecycleView.loadMoreComplete();
        }

    }

    /**
     * Swaps the whole list into the strip's adapter and redraws every row, so it suits both
     * replace and append loads; it runs on the main thread from mVideoPictureHandler.
     */
    private void updateHorizontalView() {
        if (videosList != null) {
            mHorizontalVideoAdapter.setVideoData(videosList);
            mHorizontalVideoAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        L.title_white(this);
        setContentView(R.layout.activity_menu_main);

        // 首页一级功能控件 ====
        addwatermark = (RelativeLayout)this.findViewById(R.id.addwatermark);
        yijingshuiyin = (LinearLayout)this.findViewById(R.id.yijingshuiyin);
        crop_paint = (RelativeLayout)this.findViewById(R.id.crop_paint);
        find_pictures = (RelativeLayout)this.findViewById(R.id.find_pictures);
        pin_tu = (RelativeLayout)this.findViewById(R.id.pintu_layout);
        sub_watermark = (RelativeLayout)this.findViewById(R.id.sub_watermark);
        video_watermark = (RelativeLayout ) this.findViewById(R.id.watermark_video);
        crop_video = (RelativeLayout ) this.findViewById(R.id.crop_video);
        all_function = (RelativeLayout ) this.findViewById(R.id.all_function);
        videoAudio = (RelativeLayout ) this.findViewById(R.id.video_audio);
        puzzlePicture = (RelativeLayout ) this.findViewById(R.id.all_puzzle);




        moreTemplateButton = (Button )this.findViewById(R.id.more_template);

        buyVipButton = (Button)this.findViewById(R.id.buy_vip_button);

        homeUserImageView = (CircleImageView)this.findViewById(R.id.home_user_img);


        homeUserNameTextView = (TextView )this.findViewById(R.id.home_user_name);
        homeVipTimeTextView = (TextView) this.findViewById(R.id.home_vip_time);
        cameraButton = (LinearLayout)this.findViewById(R.id.camera);
        meButton = (LinearLayout)this.findViewById(R.id.me);
        moreSourceButton = (Button)this.findViewById(R.id.more_source);




        /*
        ========Horizontal List View Adapter
         */
        mHorizontalListView = (HorizontalListView) this.findViewById(R.id.horizontal_list_view);

         /*
        ======= 下拉刷新布局的视频体列表

         */
        videoRecycleView = (XRecyclerView)this.findViewById(R.id.video_list);

        // Three columns per row, with both scroll directions reported as allowed.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3){
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        videoRecycleView.setLayoutManager(layoutManager);
        videoRecycleView.setRefreshProgressStyle(22);
        videoRecycleView.setArrowImageView(R.drawable.down_time_layout);
        videoRecycleView.setRefreshProgressStyle(22);
        videoRecycleView.setLoadingMoreProgressStyle(7);

        /**
         *  Horizontal List View
         */
        mHorizontalVideoAdapter = new HorizontalVideoListViewAdapter(videosList);
        // The screen width in pixels goes to the strip adapter.
        final int width = this.getResources().getDisplayMetrics().widthPixels;
        mHorizontalVideoAdapter.setScreenWidth(width);

        mHorizontalListView.setAdapter(mHorizontalVideoAdapter);
        // The strip's position indexes videosList directly, with no offset, and the chosen Video
        // is passed in the "video_url" extra.
        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                             long id)
            {
                Intent videoIntent = new Intent(MenuMainActivity.this, VideoPlayActivity.class);
                videoIntent.putExtra("video_url", videosList.get(position));
                startActivity(videoIntent);
            }

        });
        mHorizontalListView
                .setHorizontalScrollBarEnabled(true);

        videoRecycleView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // Refresh restarts from page 1 in replace mode. refreshComplete runs as soon as
                // the worker starts, so the indicator closes before the new batch reaches
                // mVideoPictureHandler.
                currentPage = 1;
                startLoadData(currentPage, 0);
                videoRecycleView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // Page 2 and later load in append mode. The loading footer is closed right away,
                // and new items arrive later by message.
                if (continueLoadMore) {
                    currentPage++;
                    startLoadData(currentPage, 1);
                    videoRecycleView.loadMoreComplete();
                }
                else {
                    Toast.makeText(MenuMainActivity.this, "已没有更多了",Toast.LENGTH_SHORT).show();
                    videoRecycleView.loadMoreComplete();
                }


            }
        });

        // Every tile gets its own MyClickListener, and all of them dispatch on the clicked view's
        // id.
        addwatermark.setOnClickListener(new MyClickListener());
        yijingshuiyin.setOnClickListener(new MyClickListener());
        crop_paint.setOnClickListener(new MyClickListener());
        find_pictures.setOnClickListener(new MyClickListener());
        pin_tu.setOnClickListener(new MyClickListener());
        sub_watermark.setOnClickListener(new MyClickListener());
        video_watermark.setOnClickListener(new MyClickListener());
        crop_video.setOnClickListener(new MyClickListener());
        all_function.setOnClickListener(new MyClickListener());
        moreSourceButton.setOnClickListener(new MyClickListener());
        videoAudio.setOnClickListener(new MyClickListener());
        puzzlePicture.setOnClickListener(new MyClickListener());

        moreTemplateButton.setOnClickListener(new MyClickListener());
        cameraButton.setOnClickListener(new MyClickListener());
        meButton.setOnClickListener(new MyClickListener());
        buyVipButton.setOnClickListener(new MyClickListener());

        configImageLoader();
        initialize();

        // On Android 10 (Q) and later the next block loads as well, so both may run. Each load is
        // mode 0 and clears the list in mVideoPictureHandler before adding, so the list ends with
        // one batch rather than duplicates, and onResume then starts one more.
        if (PermissionUtils.haveGetPermissionForWrite(this, this, 101, false)) {
            prepareWSCameraFolder();
            startLoadData(currentPage, 0);

        }

        // Android 10 及以上直接加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            prepareWSCameraFolder();
            startLoadData(currentPage, 0);
        }

        // Registers this activity for the haveAgree callback.
        setAgreeInterface(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume so a login, logout or membership change made on another screen
        // shows on return.
        initUserTitleInfo();

        // Every resume reloads the first page with mode 0, which clears and refills the list, so
        // pages loaded by load-more are replaced with the first batch.
        if (PermissionUtils.haveGetPermissionForWrite(this, this, 101, false)) {
            prepareWSCameraFolder();
            currentPage = 1;
            startLoadData(currentPage, 0);

        }

    }

    /**
     * 获取界面【我的】上面显示的用户信息 （用户名，VIP信息，用户头像）
     */
    private void initUserTitleInfo() {

        // A WeChat user shows the nickname and any other user the username. A group id of 9
        // selects the member greeting with the end time, and every other group gets the
        // ordinary-user prompt.
        if(LoginUserManager.isLogin()){
            if (LoginUserManager.getLogingUser() instanceof WeixinUser) {
                WeixinUser weixinUser = (WeixinUser) LoginUserManager.getLogingUser();
                homeUserNameTextView.setText(weixinUser.getNickname());
            } else {
                homeUserNameTextView.setText(LoginUserManager.getLogingUser().getUsername());
            }

            if (LoginUserManager.getLogingUser().getGroupId() == 9) {
                String vipEndTime = "欢迎您尊贵的VIP会员（至"+LoginUserManager.getLogingUser().getEndTime() + ")";
                homeVipTimeTextView.setText(vipEndTime);
            } else {
                homeVipTimeTextView.setText("(普通用户)成为VIP可享受特权");
            }
        }
        else {
            homeUserNameTextView.setText("未登录");
            homeVipTimeTextView.setText("成为VIP可享受特权");
        }
        updateTitleImage();
    }

    /**
     * Only two cases send a message. A WeChat login downloads the avatar off the main thread and
     * posts it only when it is non-null, otherwise the current image stays. A logged-out state
     * posts the default at once, and other logged-in users leave the image unchanged.
     */
    private void updateTitleImage() {
        if(LoginUserManager.isLogin()){
            if (LoginUserManager.getLogingUser() instanceof WeixinUser) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the bitmap from the WeixinUser singleton, not from the object
                        // returned by LoginUserManager.
                        Bitmap headImgBitmap = WeixinUser.Instance().getHeadImgBitmap();
                        if (headImgBitmap != null ) {
                            Message msg = new Message();
                            msg.obj = headImgBitmap;
                            msg.what = UPDATE_TITLE_IMG;
                            mHandlerTitleImage.sendMessage(msg);

                        }

                    }
                }).start();
            }
        }
        else {
                    Message msg = new Message();
                    msg.what = UPDATE_TITLE_IMAGE_DEFAULT;
                    mHandlerTitleImage.sendMessage(msg);
        }
    }

    /**
     * loadMode 0 replaces the list and 1 appends to it; the request asks for page
     * page of 10 videos.
     */
    private void startLoadData(final int page, final int loadMode) {
         // Runs the network fetch and parsing off the main thread and sends only the parsed batch
         // back. If the JSON or the parsed list is null, nothing is sent, and the list and
         // continueLoadMore keep their previous values.
         new Thread(new Runnable() {
            @Override
            public void run() {

                String json = VideoFactoryManager.getVideosPageFromSource(page, 10, 1);
                if (json != null) {
                    ArrayList<Video> newVideos = VideoFactoryManager.parserVideoList(json);
                    if (newVideos != null) {
                        itemCount = newVideos.size();
                        // Compares the batch size with the page size of 10: a batch of 10 allows
                        // another page and a batch of 4 stops further load-more.
                        if (itemCount < 10) {
                            continueLoadMore = false;
                        }
                        else {
                            continueLoadMore = true;
                        }
                        if (newVideos != null) {
                            // The list is changed by the main-thread handler, where the adapters
                            // read it and where loads started together take their turns.
                            mVideoPictureHandler.obtainMessage(GET_VIDEOS_SUCCESS,
                                    loadMode, 0, newVideos).sendToTarget();

                        }
                    }

                }
            }
        }).start();
    }

    /**
     * Applies batches in arrival order on the main thread. With mode 0 and 20 items shown, the
     * list is cleared, positionStart becomes 0 and the new batch becomes the whole list. With mode
     * 1 the items are appended after the existing ones.
     */
    private Handler mVideoPictureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_VIDEOS_SUCCESS) {
                //刷新的时候清空数据
                if (msg.arg1 == 0) {
                    videosList.clear();
                }
                positionStart = videosList.size();
                // The cast matches the ArrayList that startLoadData places in obj.
                videosList.addAll((ArrayList<Video>) msg.obj);
                if (videosList != null) {
                    updateHorizontalView();

                }
            }

        }
    };


    /*
      ============VideoAdapter
       */
    @Override
    public void onItemClick(View view, int position, ArrayList<Video> videos) {
        // Adapter position 1 maps to videosList index 0, so each position reads the entry one
        // before it.
        Intent videoIntent = new Intent(this, VideoPlayActivity.class);
        videoIntent.putExtra("video_url", videosList.get(position-1));

        startActivity(videoIntent);
    }

    @Override
    public void onItemLongClick(View view, int position, ArrayList<Video> videos) {
        Intent videoIntent = new Intent(this, VideoPlayActivity.class);
        videoIntent.putExtra("video_url", videosList.get(position-1));

        startActivity(videoIntent);
    }

    /*
           =============HorizontalListView
     */
    public void onItemVideoClick(View view, int position, ArrayList<Video> videos) {
        L.l("======position:"+position);
        Intent videoIntent = new Intent(this, VideoPlayActivity.class);
        videoIntent.putExtra("video_url", videosList.get(position+1));

        startActivity(videoIntent);
    }

    public void onItemVideoLongClick(View view, int position, ArrayList<Video> videos) {
        Intent videoIntent = new Intent(this, VideoPlayActivity.class);
        videoIntent.putExtra("video_url", videosList.get(position+1));

        startActivity(videoIntent);
    }


    /**
     * The CycleViewPager fragment must already exist in the inflated layout, which setContentView
     * in onCreate provides before this runs. Each URL becomes an ADInfo with an index label, and
     * the views list is then padded at both ends for cycling.
     */
    private void initialize() {

// 利用 Fragment 类加入内容
        cycleViewPager = (CycleViewPager) getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);

        for (int i = 0; i < imageUrls.length; i++) {

            ADInfo info = new ADInfo();
            info.setUrl(imageUrls[i]);
            info.setContent("图片-->" + i);
            infos.add(info);
        }

        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1)
                .getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // 设置数据
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        //设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播时间
        cycleViewPager.setTime(5000);
        //设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();


    }

    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            cycleViewPager.isCycle();

        }

    };

    /**
     * Sets up the shared ImageLoader for the whole app: stub, empty and error drawables, caching
     * in memory and on disk, worker threads at priority 3 (NORM_PRIORITY minus 2), disk cache
     * files named by MD5 of the URL, one cached size per image in memory, and newest requests
     * served first (LIFO).
     */
    private void configImageLoader() {

        // 初始化ImageLoader
        @SuppressWarnings("deprecation")
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_empty)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    // 回收背景图片的内存
    private void recycleViewBackgroundBimap(View backgroundView) {
        // Reads the drawable before clearing the background, so the bitmap can still be recycled
        // after the view drops it. The cast assumes the background is a BitmapDrawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) backgroundView
                .getBackground();
        // Resource id 0 removes the background, so the view stops drawing the bitmap before it is
        // recycled.
        backgroundView.setBackgroundResource(0);
        if (bitmapDrawable != null) {
            // Detaching the callback keeps the drawable from holding the view.
            bitmapDrawable.setCallback(null);
            bitmapDrawable.getBitmap().recycle();
        }
    }


    // 监听Back键按下事件，直接关闭当前Activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // super.onKeyDown is skipped for Back, and finish alone closes the screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 首页按钮点击监听
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.addwatermark) {

                Intent i = new Intent(MenuMainActivity.this, ImgMainActivity.class);
                startActivity(i);
            }

            else if (v.getId() == R.id.yijingshuiyin) {
                // Write access opens the screen at once. A never-refused permission gets an
                // explanation dialog whose agree button requests code 102, and onSucceed then
                // opens the same screen. An earlier refusal only shows a toast.
                if(haveGetPermissionForWrite(101, false)){
                    Intent i = new Intent(MenuMainActivity.this, FinishedWatermarkActivity.class);
                    startActivity(i);
                }
                else if (PermissionUtils.getWritePermissionFailCount(MenuMainActivity.this) == 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MenuMainActivity.this).setTitle("需要获取【空间读写权限】才能初始化作品目录，请授权。");
                    dialog.setNegativeButton("暂不授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                        }
                    }).setPositiveButton("同意授权",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            haveGetPermissionForWrite(102, true);
                        }
                    }).create().show();
                } else {
                    Toast.makeText(MenuMainActivity.this, "您已拒绝过授权【存储】权限，请到【我的】打开权限。", Toast.LENGTH_LONG).show();
                }
            }
            else if (v.getId() == R.id.more_template) {

                Intent i = new Intent(MenuMainActivity.this, MainEditVideoActivity.class);
                startActivity(i);
            }

            else if (v.getId() == R.id.pintu_layout) {
                Intent i = new Intent(MenuMainActivity.this, MainSwitchActivity.class);
                startActivity(i);
            }
            else if (v.getId() == R.id.find_pictures) {

                Intent i = new Intent(MenuMainActivity.this, DouyinMainActivity.class);
                startActivity(i);
            }

            else if (v.getId() == R.id.sub_watermark) {

                Intent i = new Intent(MenuMainActivity.this, MainRepaintVideoActivity.class);
                startActivity(i);
            }

            else if (v.getId() == R.id.crop_paint) {
                Intent intent = new Intent(MenuMainActivity.this,
                        MainEditImageActivity.class);
                startActivity(intent);
            }

            else if (v.getId() == R.id.all_puzzle) {
                Intent intent = new Intent(MenuMainActivity.this,
                        MainPuzzleActivity.class);
                startActivity(intent);
            }

            else if (v.getId() == R.id.video_audio) {
                Intent musicIntent = new Intent(MenuMainActivity.this, VideoAudioActivity.class);
                startActivity(musicIntent);
            }

            else if (v.getId() == R.id.watermark_video) {
                Intent videoIntent = new Intent(MenuMainActivity.this, VideoMainActivity.class);
                startActivity(videoIntent);
            }

            else if (v.getId() == R.id.crop_video) {
                Intent repaintIntent = new Intent(MenuMainActivity.this, CropVideoActivity.class);
                startActivity(repaintIntent);
            }

            else if (v.getId() == R.id.all_function) {
                Intent repaintIntent = new Intent(MenuMainActivity.this, MoreMainFunctionActivity.class);
                startActivity(repaintIntent);
            }

            else if (v.getId() == R.id.more_source) {
                Toast.makeText(MenuMainActivity.this,"更多功能研发中...", Toast.LENGTH_SHORT).show();
            }

            else if (v.getId() == R.id.buy_vip_button) {

                Intent i = new Intent(MenuMainActivity.this, BuyVipActivity.class);
                startActivity(i);
            }

            else if (v.getId() == R.id.camera) {

                // A granted camera permission opens the camera directly. A never-refused
                // permission shows the note dialog through mHandler, and an earlier refusal sends
                // the user to the Me screen.
                if(haveGetPermissionForCamera(100, false)){
                    Intent i = new Intent(MenuMainActivity.this, CameraActivity.class);
                    startActivity(i);
                }
                else  {
                    if(PermissionUtils.getCameraPermissionFailCount(MenuMainActivity.this) == 0){
                        mHandler.sendEmptyMessage(AGREE_CAMERA_PERMISSION);
                    }
                    else {
                        Toast.makeText(MenuMainActivity.this, "您已拒绝过授权【相机/录音】，请到【我的】打开权限。", Toast.LENGTH_LONG).show();
                    }

                }
            }

            else if (v.getId() == R.id.me) {
                Intent i = new Intent(MenuMainActivity.this, AboutMeActivity.class);
                startActivity(i);
            }

        }
    }

}
