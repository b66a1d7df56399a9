/*
 * Binds recommendation cards for a swipe stack and handles the like button on each card. getView
 * fills a recycled card layout from the item at that position: avatar, a liked marker, age, gender
 * icon, distance from the app's stored coordinates, interests and up to four shared interests. A
 * like tap passes a per-adapter double-click filter and may open a prompt to add tags. It sends a
 * like request when the network is up, then drops the front item and animates the selected card
 * away. The request's reply goes through likeHandler, which on a match broadcasts a friend
 * refresh, vibrates and opens a chat screen for that card.
 */
package com.solrobex.heartbeat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.AddTagActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.RecommendActivity;
import com.solrobex.heartbeat.StartChartActivity;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.ProfileInterestsInfo;
import com.solrobex.heartbeat.bean.RecommandInterestDataInfo;
import com.solrobex.heartbeat.bean.RecommandNewInfo;
import com.solrobex.heartbeat.bean.StateInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.DistanceUtil;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.StringUtils;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.HorizontalListView;
import com.solrobex.heartbeat.view.RoundAngleImageView;
import com.solrobex.heartbeat.view.SwipeFlingAdapterView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCardStackAdapter extends ArrayAdapter<RecommandNewInfo> {
    private Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The same list given to the superclass; getView, getCount, remove and addAll all work on this
     * reference.
     */
    private List<RecommandNewInfo> datas;
    /**
     * Copied once in the constructor from the application, so coordinates that the app updates
     * later are not seen by this adapter.
     */
    private Double lon;
    private Double lat;
    /**
     * The card whose like reply is being handled; like() sets it, and each reply's handler sets it
     * again just before likeHandler reads it.
     */
    private RecommandNewInfo recommandNewInfo;
    /**
     * Supplies the user id compared with each card's liked id, and the user id and token sent with
     * a like.
     */
    private TokenInfo info;
    /**
     * Starts as the application's cached profile and can be replaced through setProFileInfo; an
     * empty interest list here triggers the add-tag prompt.
     */
    private ProfileInfo mProfileInfoTemp ;
    /**
     * Holds the most recent prompt so its button listeners can dismiss it.
     */
    private AlertDialog dlg;
    /**
     * DIFF is the double-click window in milliseconds; lastClickTime 0 and lastButtonId -1 mean no
     * click has been recorded yet.
     */
    private long DIFF = 500;
    private long lastClickTime = 0;
    private int lastButtonId = -1;
    private SwipeFlingAdapterView flingContainer;

    public SimpleCardStackAdapter(Context context, int textViewResourceId, List<RecommandNewInfo> datas, TokenInfo info , SwipeFlingAdapterView flingContainer) {
        super(context, textViewResourceId, datas);
        mProfileInfoTemp = AppApplication.getInstance().profile ;
        this.datas = datas;
        this.mContext = context;
        // The cast needs the application object to be AppApplication.
        this.lon = ((AppApplication) mContext.getApplicationContext()).lon;
        this.lat = ((AppApplication) mContext.getApplicationContext()).lat;
        this.info = info;
        this.flingContainer = flingContainer;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // A recycled view keeps its old children, so every field below is set again on each bind,
        // including visibilities in both branches.
        if (convertView == null) {
            // normally use a viewholder
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            convertView = inflater.inflate(R.layout.std_card_inner, viewGroup, false);
        }

        final RecommandNewInfo recommandNewInfo = datas.get(position);
        RoundAngleImageView imageView = ((RoundAngleImageView) convertView.findViewById(R.id.adv_pager));
        imageLoader.displayImage(recommandNewInfo.getAvatar_url(), imageView, Options.getOptionsBigPicInMemory());

        View item_liked = convertView.findViewById(R.id.item_liked);
        StateInfo stateInfo = recommandNewInfo.getStat();
        // Shows the marker only when the card's liked id equals the current user's id.
        if (stateInfo.getLikedid().equals(this.info.getUserId())) {// 已经喜欢匹配
            item_liked.setVisibility(View.VISIBLE);
        } else {
            item_liked.setVisibility(View.GONE);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_name);
        title.setText(recommandNewInfo.getName());
        TextView tv_age = (TextView) convertView.findViewById(R.id.tv_age);

        String ageStr = recommandNewInfo.getAge();

        // An age of "0" hides the age text instead of showing zero.
        if (!ageStr.equals("0")) {
            tv_age.setVisibility(View.VISIBLE);
            tv_age.setText(ageStr);
        } else {
            tv_age.setVisibility(View.GONE);
        }

        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        tv_time.setText(recommandNewInfo.getTime());
        ImageView tvSex = (ImageView) convertView.findViewById(R.id.tv_sex);
        Button btn_like = (Button) convertView.findViewById(R.id.btn_like);
        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        TextView tv_introtuce = (TextView) convertView.findViewById(R.id.tv_introtuce);
        HorizontalListView hl_both_interst = (HorizontalListView) convertView.findViewById(R.id.hl_both_interst);
        TextView tv_botn = (TextView) convertView.findViewById(R.id.tv_botn);
        ImageView iv_recommed_icon = (ImageView) convertView.findViewById(R.id.iv_recommed_icon);
        String sex = recommandNewInfo.getGender();
        // "0" selects the woman icon; any other value, empty included, gets the man icon.
        if (sex.equals("0")) {
            tvSex.setImageResource(R.drawable.gender_woman);
        } else {
            tvSex.setImageResource(R.drawable.gender_man);
        }
        // Either coordinate missing gives the location followed by " 0km"; when both exist but the
        // app has no fix of its own, the text is blank.
        if (TextUtils.isEmpty(recommandNewInfo.getLatitude()) || TextUtils.isEmpty(recommandNewInfo.getLongitude())) {// 判断是否有定位
            tv_distance.setText(recommandNewInfo.getLocation() + " 0km");
        } else {
            if (lon != null && lat != null) {
                Double matchLon = Double.valueOf(recommandNewInfo.getLongitude());
                Double matchLat = Double.valueOf(recommandNewInfo.getLatitude());
                Double dis = DistanceUtil.getDistance(matchLon, matchLat, lon, lat);
                // Double.toString prints the raw value, so a distance of 3.5 shows as the location
                // followed by " 3.5km".
                String distance = Double.toString(dis);
                tv_distance.setText(recommandNewInfo.getLocation() + " " + distance + "km");
            } else {
                tv_distance.setText("");
            }
        }
        String cateinterests = recommandNewInfo.getInterestsstr();
        if (!StringUtils.isEmpty(cateinterests)) {
            tv_introtuce.setText(Html.fromHtml(cateinterests));
        } else {
            tv_introtuce.setText("");
        }
        List<RecommandInterestDataInfo> sharedinterests = recommandNewInfo.getSharedinterests();//同样兴趣
        UtilLog.e("mess", "error  message =------- " + recommandNewInfo.getIsshared());

        // Only "1" gets the shared-interests label; the count from the server is appended in both
        // cases.
        if (recommandNewInfo.getIsshared().equals("1")) {
            tv_botn.setText("共同兴趣 " + recommandNewInfo.getSharedinterestcnt());
        } else {
            tv_botn.setText("TA的兴趣 " + recommandNewInfo.getSharedinterestcnt());
        }
        // Shows at most four chips: a list of six becomes a subList view of its first four.
        if (sharedinterests != null && sharedinterests != null && sharedinterests != null && sharedinterests.size() > 4) {
            sharedinterests = sharedinterests.subList(0, 4);
        }
        hl_both_interst.setDividerWidth((int) this.mContext.getResources().getDimension(R.dimen.divider_width));
        // With no shared interests the row, its label and its icon are all hidden together.
        if (sharedinterests != null && sharedinterests.size() > 0) {
            hl_both_interst.setVisibility(View.VISIBLE);
            tv_botn.setVisibility(View.VISIBLE);
            iv_recommed_icon.setVisibility(View.VISIBLE);
            HbotnInterstAdapter hlistAdapterBoth = new HbotnInterstAdapter(this.mContext, sharedinterests);
            hl_both_interst.setAdapter(hlistAdapterBoth);
        } else {
            hl_both_interst.setVisibility(View.GONE);
            tv_botn.setVisibility(View.GONE);
            iv_recommed_icon.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, capturing this position's item, so a recycled
        // button never acts on an earlier card.
        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every card's like button has the same id, so the filter also drops a quick tap
                // on the next card.
                if (isFastDoubleClick(v.getId())) {
                    return;
                }
                // The prompt does not stop the flow; the like is still sent and the card removed
                // below.
                if (mProfileInfoTemp != null) {
                    List<ProfileInterestsInfo> interestsList = mProfileInfoTemp.getInterests();
                    if (interestsList == null || interestsList.size() <= 0) {
                        showNoticeDialogLike(recommandNewInfo);
                    }
                }
                MobclickAgent.onEvent(mContext, "recommendBtnLike");
                if (NetworkDetector.detect(mContext)) {// 有网络
                    like(recommandNewInfo);
                } else {// 没有网络
                    Toast.makeText(SimpleCardStackAdapter.this.mContext, "貌似网络不给力吖！", Toast.LENGTH_SHORT).show();
                }

                // Removes index 0, the front card of the stack, then notifies so the container
                // rebinds before the selected view is read.
                remove();
                notifyDataSetChanged();
                View viewCard = flingContainer.getSelectedView();
                if (viewCard != null) {
                    // The left indicator is made fully opaque, then the card rotates 40 degrees
                    // over 1600 ms about a pivot set relative to the parent.
                    viewCard.findViewById(R.id.item_swipe_left_indicator).setAlpha(1f);
                    AnimationSet aset = new AnimationSet(true);
                    RotateAnimation rAnimation = new RotateAnimation(0, 40, Animation.RELATIVE_TO_PARENT, -1.5f, Animation.RELATIVE_TO_PARENT, 5);
                    rAnimation.setDuration(1600);
                    aset.addAnimation(rAnimation);
                    viewCard.startAnimation(aset);
                }
                // Clears the container's active card after the tap-driven removal.
                flingContainer.setmActiveCard(null);
            }
        });
        return convertView;
    }

    public void setProFileInfo(ProfileInfo profileInfo) {
        mProfileInfoTemp = profileInfo;
    }

    /**
     * Uses the 500 ms default window.
     */
    private boolean isFastDoubleClick(int buttonId) {
        return isFastDoubleClick(buttonId, DIFF);
    }

    /**
     * Example: a tap at 1000 ms, then the same button at 1300 ms gives 300 < 500, so it is blocked
     * and the stored time stays 1000. A tap at 1600 ms gives 600, so it passes and is recorded. A
     * different button id always passes.
     */
    private boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (lastButtonId == buttonId && lastClickTime > 0 && timeD < diff) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }

    /**
     * The layout is put into the dialog's window after show(), and both buttons are looked up in
     * that window.
     */
    private void showNoticeDialogLike(final RecommandNewInfo dataObject) {
        dlg = new android.app.AlertDialog.Builder(mContext).create();
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.show_addtag_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_addother_tags);
        // Opens RecommendActivity with the tapped card as the "rec" parcelable.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                Intent intent = new Intent(mContext, RecommendActivity.class);
                Bundle bd = new Bundle();
                bd.putParcelable("rec", dataObject);
                intent.putExtras(bd);
                mContext.startActivity(intent);

            }
        });
        Button tips = (Button) window.findViewById(R.id.btn_info_page);
        // Opens AddTagActivity with both "addtag" and "search" set to "1".
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent2 = new Intent(mContext, AddTagActivity.class);
                intent2.putExtra("addtag", "1");
                intent2.putExtra("search", "1");
                mContext.startActivity(intent2);
            }
        });

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter.
     */
    Handler likeHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Only what == 1 is handled; any other code just falls through to the superclass.
            switch (msg.what) {
                case 1:
                    try {
                        if (msg.obj != null) {
                            JSONObject likeObject = new JSONObject(msg.obj.toString());

                            // A missing "matched" key throws JSONException, which is caught and
                            // printed, so nothing happens for that reply.
                            String matched = likeObject.getString("matched");
                            // Any value other than "0" counts as a match.
                            if (!matched.equals("0")) {// 匹配成功
                                Intent intent_friend = new Intent("com.solrobex.heartbeat.RefreshFriend");
                                mContext.sendBroadcast(intent_friend);
                                Vibrator mVibrator = AppApplication.getInstance().mVibrator;
                                mVibrator.vibrate(500);
                                Intent intent = new Intent(mContext, StartChartActivity.class);
                                Bundle bd = new Bundle();
                                // Uses the field, which like() sets again to the card tied to
                                // this response.
                                bd.putParcelable("rec", recommandNewInfo);
                                intent.putExtras(bd);
                                mContext.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void like(RecommandNewInfo recommandNewInfo) {
        this.recommandNewInfo = recommandNewInfo;
        UtilLog.e("bat", "data =---------bb---like-- " + recommandNewInfo.getName());
        // The query carries the user id, token and target user id, plus fixed platform and version
        // values.
        String url = CommonConstant.apply + "?user_id=" + info.getUserId() + "&token=" + info.getToken() + "&target_user_id=" + recommandNewInfo.getUser_id() + "&platform=2&v=3.2";
        GetData get = new GetData(url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // this reply's card, whichever card was liked since
                SimpleCardStackAdapter.this.recommandNewInfo = recommandNewInfo;
                // Calls likeHandler.handleMessage directly, so it runs at once on this handler's
                // thread rather than being queued.
                likeHandler.handleMessage(msg);
            }
        });
        // GetData gets the inner handler above for its reply.
        get.getDataInfo();
    }

    public int getCount() {
        return datas.size();
    }

    public void remove() {
        if (datas != null && datas.size() > 0) {
            // Does nothing on an empty list, so an extra tap cannot throw.
            this.datas.remove(0);
        }
    }

    public List<RecommandNewInfo> getList() {
        return datas;
    }

    public void setList(List<RecommandNewInfo> datas) {
        this.datas = datas;
    }

    /**
     * Appends to the shared list without notifying; callers must call notifyDataSetChanged to show
     * the new cards.
     */
    public void addAll(List<RecommandNewInfo> datasAdd) {
        this.datas.addAll(datasAdd);
    }

    /**
     * The position is the id, so every id shifts down by one after remove().
     */
    public long getItemId(int i) {

        return i;

    }

}
