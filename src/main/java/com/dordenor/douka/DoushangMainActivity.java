/*
 * Lists the logged-in user's Douka records and opens one in DoukaUserDetailActivity on tap or long
 * press. onCreate sets up the recycler and buttons, then calls startGetDoukas, which refuses with
 * a toast when nobody is logged in. Otherwise a worker thread fetches all records into the list
 * field and, only if some came back, posts GET_DOUSHANG_SUCCESS to mHandler. The handler runs on
 * the main thread and calls updateView, which builds a fresh DoushangAdapter around that list and
 * attaches it.
 */
package com.dordenor.douka;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syvolin.manager.LoginUserManager;
import com.dordenor.douka.manager.DoushangFactoryManager;
import com.dordenor.douka.model.Douka;
import com.syvolin.wscamera.utils.L;
import com.dordenor.douka.view.DoushangAdapter;

import java.util.ArrayList;

public class DoushangMainActivity extends AppCompatActivity implements 
		DoushangAdapter.MyItemClickListener,DoushangAdapter.MyItemLongClickListener {
	private XRecyclerView recyclerView;
	private Button backButton;
	private DoushangAdapter mDoushangAdapter;
	/**
	 * Message code shared by the worker thread that sends it and the handler that checks it.
	 */
	protected final int GET_DOUSHANG_SUCCESS=1;
	/**
	 * Replaced wholesale by the worker thread's assignment; the click handlers index into it
	 * rather than into the adapter's datas argument.
	 */
	protected  ArrayList<Douka>list=new ArrayList<Douka>();
	private Button addButton;

	@Override
	public void onItemClick(View view, int position, ArrayList<Douka> datas) {
		Intent intent=new Intent(this,DoukaUserDetailActivity.class);
		// Positions include XRecyclerView's refresh header row, so the first data row arrives as
		// position 1 and maps to list index 0.
		intent.putExtra("user", list.get(position-1));
		startActivity(intent);	
	}


	@Override
	public void onItemLongClick(View view, int position, ArrayList<Douka> datas) {
		// A long press behaves exactly like a click and opens the same detail screen.
		Intent intent=new Intent(this,DoukaUserDetailActivity.class);
		intent.putExtra("user", list.get(position-1));
		startActivity(intent);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == GET_DOUSHANG_SUCCESS) {
				updateView();
			}
		};
	};

	/**
	 * A new adapter is built on each call instead of updating an old one, so the click listeners
	 * are attached again each time.
	 */
	private void updateView() {
		L.l("====update==size:"+list.size());
		if (list != null) {
			mDoushangAdapter=new DoushangAdapter(list);
			  mDoushangAdapter.setOnItemClickListener(this);
			  mDoushangAdapter.setOnItemLongClickListener(this);
			  recyclerView.setAdapter(mDoushangAdapter);

		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // 沉浸式处理
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		/*前景为黑*/
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_doushang_main);
		recyclerView=(XRecyclerView)findViewById(R.id.user_list);
		backButton=(Button)findViewById(R.id.return_douka);
		addButton=(Button)findViewById(R.id.add_douka);
		// Vertical scrolling is turned off in the layout manager, so the recycler itself does not
		// scroll its rows.
		LinearLayoutManager layoutManager=new LinearLayoutManager(this){
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setRefreshProgressStyle(22);
		recyclerView.setLoadingMoreProgressStyle(7);
		recyclerView.setIsnomore(false);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// onCreate is this class's only caller of startGetDoukas, so records added on the
				// next screen do not appear here until the activity is created again.
				Intent intent=new Intent(DoushangMainActivity.this,DoukaUserAddActivity.class);
				DoushangMainActivity.this.startActivity(intent);
			}
		});

		startGetDoukas();
	}


	public void startGetDoukas(){
        // Without a logged-in user nothing is fetched, no adapter is ever set, and the list stays
        // empty.
        if(!LoginUserManager.isLogin()){
			Toast.makeText(this,"请先登录，才能查询数据!",Toast.LENGTH_SHORT).show();
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The network fetch runs off the main thread and sends the logged-in user's
					// name and web token.
					list = DoushangFactoryManager.getDoukaAll(LoginUserManager.getLogingUser().getUsername(),LoginUserManager.getLogingUser().getWebToken());
					// A null or empty result posts no message, so the recycler keeps no adapter.
					if (list != null && list.size() > 0) {
						Message message = new Message();
						message.what = GET_DOUSHANG_SUCCESS;
						mHandler.sendMessage(message);
					}
				}
			}).start();
		}
	}

}
