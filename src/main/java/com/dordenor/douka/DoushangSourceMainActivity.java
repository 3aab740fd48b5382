/*
 * Shows a two-column, pull-to-refresh grid of videos fetched page by page from a remote source,
 * and opens VideoPlayActivity for a tapped video. startLoadData fetches a page of ten on a worker
 * thread, parses it, decides from the page size whether more pages exist, and posts the parsed
 * list to mHandler with typeFlag as arg1. On the main thread the handler clears videosList when
 * arg1 is 0 and appends to it otherwise, then updateView pushes the list into the adapter that
 * onCreate built once. The loading listener keeps currentPage in step: refresh resets it to 1, and
 * load-more advances it while continueLoadMore is true.
 */
package com.dordenor.douka;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syvolin.wscamera.manager.VideoFactoryManager;
import com.syvolin.wscamera.model.Video;
import com.syvolin.wscamera.ui.VideoPlayActivity;
import com.syvolin.wscamera.utils.L;
import com.dordenor.douka.view.SpaceItemDecoration;
import com.dordenor.douka.view.VideoAdapter;

import java.util.ArrayList;

public class DoushangSourceMainActivity extends AppCompatActivity implements VideoAdapter.MyItemClickListener, VideoAdapter.MyItemLongClickListener{
    private Button returnSourceButton;
    private XRecyclerView contentRecycleView;
    /**
     * The list the adapter shows; it is changed only in the main-thread handler.
     */
    private ArrayList<Video>videosList=new ArrayList<Video>();
    private VideoAdapter mVideoAdapter;
    private final int GET_DATA_SUCCESS = 1;
    /**
     * Page numbers start at 1; refresh resets this and each accepted load-more adds one.
     */
    private int currentPage=1;
    private int itemCount;
    /**
     * Written by the worker thread and read by onLoadMore on the main thread; it turns false once
     * a page comes back shorter than a full page.
     */
    private boolean continueLoadMore=true;

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == GET_DATA_SUCCESS) {
                // arg1 carries typeFlag: 0 means a first load or refresh whose page replaces the
                // list, and 1 means load-more whose page is appended.
                if(msg.arg1==0){
                    videosList.clear();
                }
                videosList.addAll((ArrayList<Video>) msg.obj);
                updateView();
            }
        };
    };
    private void updateView() {
        L.l("====update==size:" + videosList.size());
        if (videosList != null) {
            // notifyDataSetChanged redraws the grid from the list, and loadMoreComplete clears the
            // footer's loading state.
            mVideoAdapter.setVideoData(videosList);
            mVideoAdapter.notifyDataSetChanged();
            contentRecycleView.loadMoreComplete();
        }
    }

    @Override
    public void onItemClick(View view, int position, ArrayList<Video> datas) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        // Position 0 is the refresh header, hence the minus one; the whole Video object is sent
        // under the "video_url" key.
        intent.putExtra("video_url", videosList.get(position-1));
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, ArrayList<Video> datas) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("video_url", videosList.get(position-1));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 沉浸式处理
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_doushang_source);
        returnSourceButton=(Button)findViewById(R.id.return_source);
        returnSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentRecycleView=(XRecyclerView)findViewById(R.id.video_list);
        // Two spans put the videos in two columns, and vertical scrolling stays on so paging can
        // happen.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,2){
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        contentRecycleView.setLayoutManager(gridLayoutManager);
        contentRecycleView.setRefreshProgressStyle(22);
        //设置 网格中 item 的间距
         contentRecycleView.addItemDecoration(new SpaceItemDecoration(2));
        contentRecycleView.setArrowImageView(R.drawable.down_time_layout);//设置刷新箭头

        contentRecycleView.setRefreshProgressStyle(22);
        contentRecycleView.setLoadingMoreProgressStyle(7);
        mVideoAdapter=new VideoAdapter(videosList);
        mVideoAdapter.setOnItemClickListener(this);
        mVideoAdapter.setOnItemLongClickListener(this);
        contentRecycleView.setAdapter(mVideoAdapter);
        contentRecycleView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 with typeFlag 0 makes the handler drop the old list before
                // adding the new page.
                currentPage=1;
                startLoadData(currentPage,0);
                // The refresh indicator is cleared as soon as the thread starts, not when data
                // arrives; updateView fills the grid later.
                contentRecycleView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                if(continueLoadMore){
                    // Example: after the first load currentPage is 1, so load-more asks for page 2
                    // and its items are appended.
                    currentPage=currentPage+1;
                    startLoadData(currentPage,1);
                    contentRecycleView.loadMoreComplete();
                }else{
                    // Reached after a short page, such as 4 of 10 items; no request is made and
                    // the page number stays the same.
                    Toast.makeText(DoushangSourceMainActivity.this,"已没有更多了",Toast.LENGTH_SHORT).show();
                    contentRecycleView.loadMoreComplete();
                }


            }
        });
        // The first load asks for page 1 with typeFlag 0, so it replaces the empty list.
        startLoadData(currentPage,0);
    }

    private void startLoadData( final int current_page, final int typeFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // pageSize is both the number of items requested and the threshold for
                // continueLoadMore.
                int pageSize=10;
                int website=1;
                // Blocking network call on the worker thread; a null result posts nothing and
                // leaves the list, page number and continueLoadMore as they were.
                String result = VideoFactoryManager.getVideosPageFromSource(current_page,pageSize,website);
                L.l("===result:"+result);
                if (result != null) {
                    ArrayList<Video>list=VideoFactoryManager.parserVideoList(result);
                    // A full page keeps paging on: 10 items leave continueLoadMore true, while 7
                    // set it false and the next load-more only shows the toast.
                    itemCount=list.size();
                    if(itemCount<pageSize){
                        continueLoadMore=false;
                    }else{
                        continueLoadMore=true;
                    }
                    if(list!=null){
                        // The adapter's list and the view are changed by the main-thread handler,
                        // because this runs on the loader thread.
                        mHandler.obtainMessage(GET_DATA_SUCCESS, typeFlag, 0, list).sendToTarget();
                    }
                }
            }
        }).start();
    }

}
