/*
 * Loads a paged list of friend applications from the server and shows them in a swipeable list.
 * Each request goes through GetData, which reports back to friendHandler with what 1 carrying a
 * JSON array or what 0 carrying an error text. Every page is appended to applyList, which the
 * SwipeAdapter shares: page 1 builds the list view, and later pages only refresh it. The scroll
 * listener tracks the last visible data row and asks for the next page when scrolling stops at the
 * end. A receiver on the application context edits applyList in place and is unregistered in
 * onDestroy.
 */
package com.solrobex.heartbeat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrobex.heartbeat.adapter.SwipeAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.NewApplyInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.StringUtils;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class FriendApplyActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = FriendApplyActivity.class.getSimpleName();
	private SwipeListView mListView;
	private SwipeAdapter mAdapter;
	private ProgressDialog mDialog;
	private GeneralScrollViewListener generalScrollViewListener;
	private View moreFooterView;
	private int lastCount;
	private List<NewApplyInfo> applyList = new ArrayList<NewApplyInfo>();
	private int page = 1;
	private List<NewApplyInfo> newList;
	private TextView tv_title;
	private ImageView img_back;
	private TokenInfo info;
	private RefreshReceiver mReceiver;
	private RelativeLayout have_apply_layout;
	private RelativeLayout no_apply_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_apply);
		
		// Read once here; getFriendApplyInfo dereferences it on every request, so it must be set
		// before initData runs.
		info =  AppApplication.info;
		
		mReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter("com.solrobex.heartbeat.RefreshFriend");
        // Registered on the application context rather than the activity, so onDestroy must
        // unregister it through that same context.
        getApplicationContext().registerReceiver(mReceiver, intentFilter);
		initView();
		initData();
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		UtilLog.e(TAG, "initView");
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getString(R.string.progress_tips));
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		// Shown before the first request; friendHandler dismisses it for either result code.
		mDialog.show();
		mListView = (SwipeListView) findViewById(R.id.listview);
		
		generalScrollViewListener = new GeneralScrollViewListener();
		mListView.setOnScrollListener(generalScrollViewListener);
		
		// Inflated without a parent and attached to the list only while a page after the first is
		// loading.
		moreFooterView= LayoutInflater.from(this).inflate(R.layout.more_last, null);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.p_like));
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		have_apply_layout = (RelativeLayout) findViewById(R.id.have_apply);
		no_apply_layout = (RelativeLayout) findViewById(R.id.no_apply);
		
	}
	
	private void initData(){
		UtilLog.e(TAG, "initData");
		if(validateInternet()){
			getFriendApplyInfo();
		}else{
			showNetWorkDialog();
		}
	}
	
	private void getFriendApplyInfo(){
		UtilLog.e(TAG, "getFriendApplyInfo()");
		// Only later pages show the loading footer; the first page relies on the progress dialog.
		if(page > 1){
			mListView.addFooterView(moreFooterView);
		}
		// page is 1-based and is incremented by the scroll listener before this runs, so the third
		// load sends page=3.
		final String url = CommonConstant.friendApply+"?user_id="+info.getUserId()+"&token="+info.getToken()+"&page="+page+"&platform="+2+"&v=3.2";
		UtilLog.e(TAG, "userId = "+info.getUserId()+" Token = "+info.getToken());
		GetData friend = new GetData(url, friendHandler);
		friend.getDataInfo();
	}
	
	/**
	 * Created on the main thread, so results posted by GetData are handled on the UI thread, where
	 * views and applyList can be touched.
	 */
	Handler friendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				// Done before parsing, so the footer is cleared even when the page is empty or
				// fails to parse.
				removeFootView();	
				String result = msg.obj.toString();
				newList = new ArrayList<NewApplyInfo>();
				UtilLog.e(TAG, result.toString());
				try{
					Gson gson = new Gson();
					// A malformed body throws and is caught below, leaving applyList and the
					// layouts unchanged.
					newList = gson.fromJson(result, new TypeToken<List<NewApplyInfo>>() {}.getType());
					if(newList != null && newList.size() > 0){
						applyList.addAll(newList);
						// The adapter keeps a reference to applyList, so pages after the first
						// only need a notify.
						if(page == 1){
							initListView();
						}else if(page > 1 && mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
					}else{
						// An empty first page swaps to the empty-state layout; an empty later page
						// only shows a toast, and page keeps its incremented value.
						if(page == 1){
							have_apply_layout.setVisibility(View.GONE);
							no_apply_layout.setVisibility(View.VISIBLE);
						}else if(page > 1){
							Toast.makeText(FriendApplyActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			case 0:
				// Unlike the success case, this dismisses without checking isShowing.
				if(mDialog != null){
					mDialog.dismiss();
				}
				Toast.makeText(FriendApplyActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				default:
					break;		
			}
			super.handleMessage(msg);
		}
	};
	
	private void initListView(){
		mAdapter = new SwipeAdapter(this, applyList,mListView.getRightViewWidth());
		// An empty header takes list position 0, which is why item clicks below read position-1.
		mListView.addHeaderView(new View(this));
		mListView.setAdapter(mAdapter);

		mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// The row is removed from the adapter before the revealed right-hand view is
				// hidden.
				mAdapter.remove(position);
				mListView.onRightClickHidded();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent(FriendApplyActivity.this,OtherProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", ((NewApplyInfo) mAdapter.getItem(position-1)).getApplyuserid());
				// State "1" marks an application as already added, the same value RefreshReceiver
				// writes.
				if(((NewApplyInfo) mAdapter.getItem(position-1)).getState().equals("1")){
					bundle.putBoolean("added", true);
				}else{
					bundle.putBoolean("added", false);
				}
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
			default:
				break;
		}
		
	}
	
	@Override
	protected void onPause() {

		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void removeFootView() {
		// Checked first because the footer is attached only while a later page is loading.
		if(mListView.getFooterViewsCount()>0){
			mListView.removeFooterView(moreFooterView);
		}
	}
	
	/**
	 * 添加滚动事件
	 * */
	public class GeneralScrollViewListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			UtilLog.e(TAG, "onScrollStateChangedmAdapter.getCount() = "+(mAdapter != null ? mAdapter.getCount() : 0));
			// Paging is considered only once the adapter holds more than four items.
			if(mAdapter != null && mAdapter.getCount() > 4){
				UtilLog.e(TAG, "go here !!! + lastCount = "+lastCount+" scrollState = "+scrollState);
				// Example with 10 items and no footer: header at 0, rows at 1–10, so reaching the
				// bottom gives lastCount 9, which equals getCount() - 1 and triggers the next
				// page.
				if (lastCount == mAdapter.getCount() - 1
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					UtilLog.e(TAG, "lastCount = "+lastCount);
					page++;
					getFriendApplyInfo();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			UtilLog.e(TAG, "onScroll + firstVisibleItem = "+firstVisibleItem+" visibleItemCount = "+visibleItemCount+
					"totalItemCount = "+totalItemCount);
			// With the footer attached, this value is the last visible list position, which at the
			// bottom is past getCount() - 1, so no second request fires while a page is loading.
			if(mListView.getFooterViewsCount()>0){
				lastCount = firstVisibleItem+visibleItemCount-1 ;
			}else{
				// Subtracting 2 removes the header offset, turning the last visible position into
				// an index in applyList.
				lastCount = firstVisibleItem+visibleItemCount-2 ;
			}
		}
		
	}
	/**
	 * 广播接收：friendId 对应的申请标记为已添加，userId 对应的申请从applyList中删除
	 * */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Without a network the broadcast is dropped and the network dialog is shown instead.
			if(validateInternet()){
				// Applications from friendId are marked added, and those from userId are removed.
				String friendId = intent.getStringExtra("friendId");
				String userId = intent.getStringExtra("userId");
				if(!StringUtils.isEmpty(friendId)){
					for (int i = 0; i < applyList.size(); i++) {
						if(friendId.equals(applyList.get(i).getApplyuserid())){
							applyList.get(i).setState("1");
						}
					}
					// No adapter yet while the first page is empty or still loading.
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
				if (!StringUtils.isEmpty(userId)) {
					for (int i = 0; i < applyList.size(); i++) {
						if(userId.equals(applyList.get(i).getApplyuserid())){
							// Stepping i back offsets the shift after a removal, so consecutive
							// matches are all removed.
							applyList.remove(i--);
						}
					}
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			}else{
				showNetWorkDialog();
			}
			
		}
	}

	@Override
	public void onDestroy() {
		if(mReceiver != null){
			getApplicationContext().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
