/*
 * Binds a list of friend applications to swipeable rows, each a full-width left panel plus a right
 * panel of fixed width. Each row shows the applicant's name, interests, time, gender, age,
 * distance and avatar, with an approve button while the application is pending. Approve and delete
 * clicks record their row in currentPosition and send a request through GetData; the replies come
 * back on handlers that read that row. A successful approval marks the row as accepted, adds a
 * local "became friends" chat message, redraws the list and sends the RefreshFriend broadcast.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.NewApplyInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.DistanceUtil;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.List;

import org.json.JSONObject;

public class SwipeAdapter extends BaseAdapter {
	private static final String TAG = SwipeAdapter.class.getSimpleName();
	private Context mContext;
	private List<NewApplyInfo> applyData;
	/**
	 * Width of each row's right panel, passed straight to LayoutParams and so in pixels; the left
	 * panel always takes the parent's full width.
	 */
	private int mRightWidth = 0;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private CacheTokenHelper helper ;
	/**
	 * Token row read once at construction; its user id and token go into every request URL, and
	 * its user id is the recipient of the imported chat message.
	 */
	private TokenInfo info ;
	/**
	 * The user's own position, copied once from the application object; if either is null, every
	 * row shows the location-failure text.
	 */
	private Double lon ,lat;
	/**
	 * Row index of the last approve or delete click. The response handlers apply the server result
	 * to this row; an approval's reply first sets it to the row of its own applicant.
	 */
	private int currentPosition =-1;
	public SwipeAdapter(Context ctx, List<NewApplyInfo> data, int rightWidth) {
		mContext = ctx;
		// The list is kept by reference, so remove() and state changes act on the caller's list.
		applyData = data;
		mRightWidth = rightWidth;
		options = Options.getOptionsSmallcacheInMemory();
		helper = CacheTokenHelper.getInstance(mContext);
		info = helper.selectTable();
		lon = ((AppApplication)  mContext.getApplicationContext()).lon;
		lat = ((AppApplication)  mContext.getApplicationContext()).lat;
	}

	@Override
	public int getCount() {
		return applyData.size();
	}

	@Override
	public Object getItem(int position) {
		return applyData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts for every later row after a removal.
		return position;
	}

	/*
	 * 删除项
	 */
	public void remove(int position) {
		// Later rows move down one index, so positions held by listeners stay right only because
		// the rebind after notifyDataSetChanged sets them again.
		applyData.remove(position);
		notifyDataSetChanged();	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewApplyInfo applyInfo = applyData.get(position);
		final ViewHolder holder;
		ApproveListener approveListener;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friend_apply_list_item, parent, false);
			holder = new ViewHolder();

			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			holder.iv_icon = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_add_time = (TextView) convertView
					.findViewById(R.id.tv_add_time);
			holder.tv_common_inter = (TextView) convertView
					.findViewById(R.id.tv_common_inter);
			holder.btn_approve = (Button) convertView
					.findViewById(R.id.btn_approve);
			holder.tv_added = (TextView) convertView.findViewById(R.id.tv_added);
			holder.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			
			// One ApproveListener per inflated row, stored as a keyed tag under the button's
			// resource id so a recycled row reuses it and only its position changes.
			approveListener = new ApproveListener();
			convertView.setTag(holder.btn_approve.getId(), approveListener);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
			approveListener = (ApproveListener)convertView.getTag(holder.btn_approve.getId());
		}
		// State "0" is the pending case: the approve button is bound to this row's position; any
		// other state shows the added label and hides the button.
		if(applyInfo.getState().equals("0")){
			holder.tv_added.setVisibility(View.GONE);
			holder.btn_approve.setVisibility(View.VISIBLE);
			if(approveListener!=null){
				approveListener.setPosition(position);
			}
			holder.btn_approve.setOnClickListener(approveListener);
		}else{
			holder.tv_added.setVisibility(View.VISIBLE);
			holder.btn_approve.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);

		// The left panel fills the width and the right panel gets mRightWidth; both are set again
		// on every bind because rows are recycled.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		
		holder.tv_name.setText(applyInfo.getName());
		holder.tv_common_inter.setText(applyInfo.getIntereststr());
		holder.tv_add_time.setText(applyInfo.getAddtime());
		String sex = applyInfo.getGender();
		// Gender "0" gets the woman icon and red age text; any other value gets the man icon and
		// the male color.
		if (sex.equals("0")) {
			holder.img_sex.setImageResource(R.drawable.gender_woman);
			holder.tv_age.setTextColor(Color.RED);
		}else{
			holder.img_sex.setImageResource(R.drawable.gender_man);
			holder.tv_age.setTextColor(mContext.getResources().getColor(R.color.bg_male));
		}
		String age = applyInfo.getAge();
		// A missing or "0" age shows as blank rather than "0".
		if(age==null||"0".equals(age)){
			age = "";
		}
		holder.tv_age.setText(age);
		
		UtilLog.e(TAG, "applyInfo.getLatitude() = " + applyInfo.getLatitude()+ "applyInfo.getLongitude() = " + applyInfo.getLongitude());
		if (TextUtils.isEmpty(applyInfo.getLatitude()) || TextUtils.isEmpty(applyInfo.getLongitude())) {
			// Without the applicant's location, or the user's own, the text "定位失败" is shown
			// instead of a distance.
			holder.tv_distance.setText("定位失败");
		} else {
			if(lon!= null && lat!= null){
				// Coordinates arrive as strings and are parsed here; the applicant's point goes
				// first, and the raw double is printed, so 1.5 becomes "1.5km".
				Double matchLon = Double.valueOf(applyInfo.getLongitude());
				Double matchLat = Double.valueOf(applyInfo.getLatitude());
				String distance = Double.toString(DistanceUtil.getDistance(matchLon, matchLat, lon, lat));
				holder.tv_distance.setText(distance + "km");
			}else{
				holder.tv_distance.setText("定位失败");
			}
		}

		
		imageLoader.displayImage(applyInfo.getAvatarUrl(), holder.iv_icon,options);
		// A right-panel tap records the row, sends the delete request and then notifies the
		// listener; with no listener set, nothing at all happens.
		holder.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					UtilLog.e(TAG,applyData.get(position).getApplyuserid());
					currentPosition = position;
					deleteApply(applyData.get(position).getApplyuserid());
					mListener.onRightItemClick(v, position);
				}
			}

		});
		
		return convertView;
	}

	/**
	 * Shared by all ApproveListeners of this adapter, so the one-second gate covers every row
	 * together, not each row alone.
	 */
	long lastClick;
	class ApproveListener implements View.OnClickListener{

		/**
		 * Set on every bind of a pending row, so it follows the row currently shown in the
		 * recycled view.
		 */
		private int position;
		public void setPosition(int position) {
			this.position = position;
		}

		// Ignores repeated clicks within one second
		@Override
		public void onClick(View v) {
			if((System.currentTimeMillis() - lastClick) > 1000) {
				lastClick = System.currentTimeMillis();
				NewApplyInfo newApplyInfo = applyData.get(position);
				UtilLog.e(TAG, newApplyInfo.getApplyuserid());
				currentPosition = position;
	    		approve(newApplyInfo.getApplyuserid());
			}
			
		}
		
	}
	
	/**
	 * Picks the note's text from the applicant's first two interests: ["music","film","art"] fills
	 * both slots and uses the two-interest string, ["music"] leaves the second slot null and uses
	 * the one-interest string, and an empty array uses the plain string.
	 */
	private void setBeFriend(NewApplyInfo newApplyInfo){
		 String userId = newApplyInfo.getApplyuserid();
		 String[] commonInter = newApplyInfo.getInterest();
		 Object[] object = new Object[2];
		 int len = commonInter.length;
		 for(int i = 0 ; i < len; i++){
			 if(i==0){
				 object[0]= commonInter[0];
			 }
			 if(i==1){
				 object[1]= commonInter[1];
			 }
		 }
		 String currentMsg;
		 if(object[0]!=null && object[1]!=null){
			 String txt_be_friend = mContext.getResources().getString(R.string.been_friends_inters_two);
			 currentMsg =  String.format(txt_be_friend, object[0],object[1]);
		 }else if(object[0]!=null && object[1]==null){
			 String txt_be_friend = mContext.getResources().getString(R.string.been_friends_inters_one);
			 currentMsg =  String.format(txt_be_friend, object[0]);
		 }else{
			 currentMsg =  mContext.getResources().getString(R.string.been_friends);
		 }
		 // Built as a received message, sent from the applicant to the current user and marked
		 // unread, then imported into the local chat store; an import failure is only logged.
		 EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		 emMessage.setFrom(userId);
	     emMessage.setTo(info.getUserId());
	     TextMessageBody textMessageBody = new TextMessageBody(currentMsg);
	     emMessage.addBody(textMessageBody);
	     emMessage.setUnread(true);
	     try {
			EMChatManager.getInstance().importMessage(emMessage, true);
		} catch (Exception e) {
			e.printStackTrace();
			UtilLog.e(TAG, e.getMessage());
		}

	 }
   
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the adapter. Code 0 shows msg.obj as a toast; code 1 parses msg.obj as JSON and acts only
     * when "matched" is 1; a parse failure is printed and otherwise ignored.
     */
    Handler applyHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(),
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if(msg != null && msg.obj != null){
					String data = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(data);
						int matched = jsonObject.getInt("matched");
						if(matched==1){
							applyData.get(currentPosition).setState("1");
							// the "became friends" note only once the server made them friends
							setBeFriend(applyData.get(currentPosition));
				    		notifyDataSetChanged();
				    		Intent intent = new Intent("com.solrobex.heartbeat.RefreshFriend");
				            mContext.sendBroadcast(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				break;
			default:
				break;
			}
    	super.handleMessage(msg);
		}
 
	};
	/**
	 * Shows a toast for code 0 and only logs for code 1; it never changes applyData, so the list
	 * changes only through remove().
	 */
	Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(),
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				UtilLog.e(TAG, "删除成功");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
 /**
  * Builds the query by plain concatenation, with no URL encoding; the logged URL leaves out the
  * user id and token.
  */
 private void approve(String target_user_id){
    	
    	String url = CommonConstant.apply + "?user_id="
				+ info.getUserId()
				+ "&token=" + info.getToken() + "&target_user_id="
				+target_user_id+"&platform=2&v=3.2";
		UtilLog.e(TAG, "URL = " + CommonConstant.apply + "?target_user_id=" + target_user_id);
		// Taken while currentPosition still points at the clicked row, so the reply can find the
		// same applicant even if rows move before it arrives.
		final NewApplyInfo applicant = applyData.get(currentPosition);
		GetData get= new GetData(url,new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// the row of this reply's applicant, whichever row was clicked or removed since
				currentPosition = applyData.indexOf(applicant);
				applyHandler.handleMessage(msg);
			}
		});
		// Starts the request; its result reaches the anonymous handler above, which passes it on
		// to applyHandler.
		get.getDataInfo();
    }
    /**
     * Same query layout as approve(), against the delete endpoint; the reply goes straight to
     * deleteHandler.
     */
    private void deleteApply(String target_user_id){
		String url = CommonConstant.deleteApply + "?user_id="
				+ info.getUserId()
				+ "&token=" + info.getToken() + "&target_user_id="
				+ target_user_id+"&platform=2&v=3.2";
		UtilLog.e(TAG, "URL = " + CommonConstant.deleteApply + "?target_user_id=" + target_user_id);
		GetData get = new GetData(url, deleteHandler);
		get.getDataInfo();
    }
    /**
     * Holds the views found once when a row is inflated, so later binds skip findViewById.
     */
    static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
		RoundAngleImageView iv_icon;
		TextView tv_name;
		ImageView img_sex;
		TextView tv_age, tv_distance;
		TextView tv_add_time;
		TextView tv_common_inter;
		Button btn_approve;
		TextView tv_added;
		TextView item_right_txt;
	}

	/**
	 * Null until setOnRightItemClickListener is called; the right-panel click handler checks it
	 * first.
	 */
	private onRightItemClickListener mListener = null;

	// 删除按钮的监听接口
	public interface onRightItemClickListener {
		public void onRightItemClick(View v, int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

}
