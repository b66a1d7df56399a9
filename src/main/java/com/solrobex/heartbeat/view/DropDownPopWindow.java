/*
 * Builds a full-screen filter popup in which the user picks a match category, a gender, a
 * same-city or any-city scope and an age range, and passes the chosen values to a CallBack when
 * the confirm button is pressed. The constructor calls initViews to inflate the layout and attach
 * listeners, then initFirstState to restore earlier choices from Util preferences and the app-wide
 * profile; that order matters because initFirstState writes into the views that initViews looks
 * up. Click and radio-group handlers keep labelID, sexID, cityID, leftIndex and rightIndex
 * current, and the confirm click hands all of them on. The popup also registers itself with
 * AddTagActivity and SearchActivity so a chosen interest comes back through getInterLabel. When
 * the profile has no age, it offers a birthday picker, and the derived age is posted to the
 * server, with eHandler reporting the reply.
 */
package com.solrobex.heartbeat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.AddTagActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.SearchActivity;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.interfaces.CallBackForTest;
import com.solrobex.heartbeat.rangebar.RangeBar;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.DateHandler;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.StringUtils;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.utils.ViewMeasureUtils;
import com.solrobex.heartbeat.widget.DateTimeSelectorDialogBuilder;

import java.text.ParseException;

public class DropDownPopWindow extends PopupWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DateTimeSelectorDialogBuilder.OnSaveListener, CallBackForTest {
    private static final String TAG = DropDownPopWindow.class.getSimpleName();
    /**
     * Cast to Activity in initFirstState and in run, so the popup must be built with an Activity
     * context or those casts throw ClassCastException.
     */
    private Context mContext;
    private View contentView;
    private RelativeLayout rel_most_like, rel_same_inter, rel_search;
    private RadioGroup segmentSex, segmentLocale;
    private RadioButton radio_male, radio_female, radio_all, radio_locale, radio_global;
    private Button cancel, sure;
    private TextView tv_age, tv_most_like, tv_same_inter, tv_r_search;
    private View view_parent;
    private RangeBar range_bar;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageView img_r_most_like, img_r_same_inter, img_r_search, img_rec, img_avatar, img_search;
    private CallBack callBack;
    /**
     * sexID is "0" for female, "1" for male and "2" for all; labelID is "1" for most-liked, "0"
     * for same interest and "2" for tag search, matching the branches in initFirstState and
     * onClick.
     */
    private String city, sexID, labelID;
    /**
     * leftIndex and rightIndex are the age range bar's thumb indices, shown as "left - right" in
     * tv_age; cityID is either CommonConstant.SAMECITY or CommonConstant.DIFFCITY once a scope
     * button is chosen.
     */
    private int leftIndex, rightIndex,cityID;
    /**
     * age comes from the cached profile; null or "0" is treated as no age set, which disables the
     * range bar.
     */
    private String age, mUrl;
    private Boolean UPDATE = true;
    /**
     * Created on the constructing thread and used only to post run once, ten seconds later, when
     * no city is known yet.
     */
    private Handler mHandler = new Handler();

    private TextView gps_locate_success, tv_r_name;
    private Button btn_prompt;
    private ProfileInfo profileInfo;
    /**
     * Supplies the token and user id that onSaveSelectedDate sends with the birthday update.
     */
    private TokenInfo info;
    /**
     * strAge keeps the computed age after the post is sent, so that eHandler can copy it into the
     * cached profile on success.
     */
    private String strAge, birthday;
    /**
     * Built lazily on the first prompt click and reused for later clicks.
     */
    private DateTimeSelectorDialogBuilder dialogBuilder;
    /**
     * Non-null only after getInterLabel has received an interest; its id is sent on confirm only
     * while tag search is selected.
     */
    private InterestHotInfo interestHotInfo;

    /**
     * Receives the category label, the city scope as local, the gender id, the two age indices,
     * and an interest id that is "" unless tag search with a received interest was confirmed.
     */
    public interface CallBack {
        public void getLocalAndSex(String labelId, int local, String sexId, int left, int right, String id);
    }

    /**
     * Order matters: options are set first, initViews creates the views, initFirstState fills
     * them, and only then is the filled view installed as the popup content.
     */
    public DropDownPopWindow(Context context, CallBack callBack) {
        this.mContext = context;

        this.callBack = callBack;
        options = Options.getOptionsSmallcacheInMemory();

        initViews();
        initFirstState();
        setContentView(contentView);


        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable plus outside-touchable with a non-null background drawable: on older platform
        // versions, PopupWindow dismisses on outside touches only when it has a background.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupAnimation);
        setBackgroundDrawable(new PaintDrawable());

        // Applies the size, focus and background settings made above to the window.
        update();
    }

    /**
     * Only delegates to the platform implementation; the callers choose the anchor and gravity.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }


    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root layout parameters come from the popup size set
        // in the constructor rather than from a parent view.
        contentView = inflater.inflate(R.layout.pop_drop_down, null, true);
        view_parent = contentView.findViewById(R.id.view_parent);

        // The content view must be focusable in touch mode to receive key events in the listener
        // below.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true marks the back key as handled by this listener; other keys return
                // false and keep normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });
        rel_most_like = (RelativeLayout) contentView.findViewById(R.id.rel_most_like);
        rel_same_inter = (RelativeLayout) contentView.findViewById(R.id.rel_same_interest);
        rel_search = (RelativeLayout) contentView.findViewById(R.id.rel_search);

        img_r_most_like = (ImageView) contentView.findViewById(R.id.img_r_most_like);
        img_r_same_inter = (ImageView) contentView.findViewById(R.id.img_r_same_inter);
        img_r_search = (ImageView) contentView.findViewById(R.id.img_r_search);
        img_rec = (ImageView) contentView.findViewById(R.id.img_rec);
        img_avatar = (ImageView) contentView.findViewById(R.id.img_avatar);
        img_search = (ImageView) contentView.findViewById(R.id.img_search);

        rel_most_like.setOnClickListener(this);
        rel_same_inter.setOnClickListener(this);
        rel_search.setOnClickListener(this);

        segmentSex = (RadioGroup) contentView.findViewById(R.id.segment_sex);
        radio_male = (RadioButton) contentView.findViewById(R.id.radio_male);
        radio_female = (RadioButton) contentView.findViewById(R.id.radio_female);
        radio_all = (RadioButton) contentView.findViewById(R.id.radio_all);
        segmentLocale = (RadioGroup) contentView.findViewById(R.id.segment_locale);
        radio_locale = (RadioButton) contentView.findViewById(R.id.radio_locale);
        radio_global = (RadioButton) contentView.findViewById(R.id.radio_global);
        cancel = (Button) contentView.findViewById(R.id.cancel);
        sure = (Button) contentView.findViewById(R.id.sure);
        segmentSex.setOnCheckedChangeListener(this);
        segmentLocale.setOnCheckedChangeListener(this);

        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        gps_locate_success = (TextView) contentView.findViewById(R.id.gps_locate_success);
        range_bar = (RangeBar) contentView.findViewById(R.id.range_bar);
        tv_age = (TextView) contentView.findViewById(R.id.tv_age);
        tv_most_like = (TextView) contentView.findViewById(R.id.tv_most_like);
        tv_same_inter = (TextView) contentView.findViewById(R.id.tv_same_inter);
        tv_r_search = (TextView) contentView.findViewById(R.id.tv_r_search);
        tv_r_name = (TextView) contentView.findViewById(R.id.tv_r_name);
        btn_prompt = (Button) contentView.findViewById(R.id.btn_prompt);

        // Shows the interest name stored by an earlier getInterLabel in parentheses, or blanks the
        // label when no name is stored.
        if (!StringUtils.isEmpty(Util.getLabelNamePreference(mContext))) {

            tv_r_name.setText("(" + Util.getLabelNamePreference(mContext) + ")");
        } else {
            tv_r_name.setText("");
        }

        // Registers through static setters on both activities, so an interest picked there is
        // delivered to getInterLabel on this popup.
        AddTagActivity.setCallBack(this);
        SearchActivity.setCallBack(this);
    }

    @Override
    public void getInterLabel(InterestHotInfo in) {
        if (in != null) {

            interestHotInfo = in;
            Util.setLabelPreference(mContext, "2");
            Util.setLabelNamePreference(mContext, interestHotInfo.getName());
            Util.setLabelNameUrlPreference(mContext, interestHotInfo.getUrl());
            Util.setSecletInterestIdPreference(mContext, interestHotInfo.getInterest_id());

            if (interestHotInfo != null && !StringUtils.isEmpty(interestHotInfo.getName())) {

                tv_r_name.setText("(" + interestHotInfo.getName() + ")");
            } else {
                tv_r_name.setText("");
            }


        }


    }

    /**
     * Reads the profile and token from AppApplication, then sets the age controls, the location
     * text and the three selection groups from stored preferences. It must run after initViews
     * because every view it touches is looked up there.
     */
    public void initFirstState() {
        profileInfo = AppApplication.getInstance().profile;
        info = AppApplication.getInstance().info;

        if (profileInfo != null) {
            mUrl = profileInfo.getAvatar_url();
            age = profileInfo.getAge();
        }
        UtilLog.e(TAG, "muRL = " + mUrl + "age = " + age);

        // Without an age, the range bar is disabled and no change listener is attached, so
        // leftIndex and rightIndex keep their stored values until the popup is rebuilt.
        if (age == null || "0".equals(age)) {
            range_bar.setEnabled(false);
            btn_prompt.setVisibility(View.VISIBLE);
            btn_prompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup registers itself as the save listener, so a confirmed date arrives
                    // in onSaveSelectedDate.
                    if (dialogBuilder == null) {
                        dialogBuilder = DateTimeSelectorDialogBuilder.getInstance(mContext);
                        dialogBuilder.setOnSaveListener(DropDownPopWindow.this);
                    }
                    dialogBuilder.show();

                }
            });
        } else {
            range_bar.setEnabled(true);
            btn_prompt.setVisibility(View.GONE);
            range_bar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                    // For example, thumbs at 20 and 30 show "20 - 30" and store 20 and 30 for the
                    // confirm callback.
                    tv_age.setText(leftThumbIndex + " - " + rightThumbIndex);
                    leftIndex = leftThumbIndex;
                    rightIndex = rightThumbIndex;
                }
            });
        }

        // If the application has no located city yet, run is scheduled once after 10 * 1000 ms (10
        // seconds) to read it again.
        city = ((AppApplication) ((Activity) mContext).getApplication()).locCity;
        if (city != null && !"".equals(city)) {
            gps_locate_success.setText("GPS 定位成功");
            radio_locale.setText(city);
        } else {
            mHandler.postDelayed(run, 10 * 1000);
            gps_locate_success.setText("定位中");
        }

        cityID = Util.getSIDPreference(mContext);
        sexID = Util.getSexPreference(mContext);
        labelID = Util.getLabelPreference(mContext);
        leftIndex = Util.getLeftIndexPreference(mContext);
        rightIndex = Util.getRightIndexPreference(mContext);
        // Only the left index is clamped; a stored -1 becomes 0, while rightIndex is passed to the
        // range bar as stored.
        if (leftIndex < 0) {

            leftIndex = 0;
        }
        range_bar.setThumbIndices(leftIndex, rightIndex);
        tv_age.setText(leftIndex + " - " + rightIndex);
        UtilLog.e(TAG, "init cityID = " + cityID + " sexID = " + sexID + " labelID = " + labelID + " leftIndex  =  " + leftIndex + " rightIndex = " + rightIndex);
        //性别
        if (sexID.equals("0")) {
            radio_female.setChecked(true);
            radio_female.setTextColor(mContext.getResources().getColor(R.color.red));
            radio_male.setTextColor(mContext.getResources().getColor(R.color.black));
            radio_all.setTextColor(mContext.getResources().getColor(R.color.black));

        } else if (sexID.equals("1")) {
            radio_male.setTextColor(mContext.getResources().getColor(R.color.red));
            radio_female.setTextColor(mContext.getResources().getColor(R.color.black));
            radio_all.setTextColor(mContext.getResources().getColor(R.color.black));

            radio_male.setChecked(true);

        } else if (sexID.equals("2")) {
            radio_all.setTextColor(mContext.getResources().getColor(R.color.red));
            radio_female.setTextColor(mContext.getResources().getColor(R.color.black));
            radio_male.setTextColor(mContext.getResources().getColor(R.color.black));
            radio_all.setChecked(true);
        }
        //地址
        if (cityID == CommonConstant.SAMECITY) {
            radio_locale.setChecked(true);
            radio_locale.setTextColor(mContext.getResources().getColor(R.color.red));
            radio_global.setTextColor(mContext.getResources().getColor(R.color.black));

        } else {
            radio_global.setTextColor(mContext.getResources().getColor(R.color.red));
            radio_locale.setTextColor(mContext.getResources().getColor(R.color.black));
            radio_global.setChecked(true);
        }
        //话题
        clearImgRightSelected();
        if (labelID.equals("1")) {
            img_avatar.setBackgroundResource(R.drawable.bg_seclet_same);
            img_search.setBackgroundResource(R.drawable.bg_seclet_tag);
            img_rec.setBackgroundResource(R.drawable.recommend_hot_secleted);
            tv_most_like.setTextColor(mContext.getResources().getColor(R.color.red));
            tv_same_inter.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_r_search.setTextColor(mContext.getResources().getColor(R.color.black));

            img_r_most_like.setVisibility(View.VISIBLE);

        } else if (labelID.equals("0")) {
            tv_most_like.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_same_inter.setTextColor(mContext.getResources().getColor(R.color.red));
            tv_r_search.setTextColor(mContext.getResources().getColor(R.color.black));
            img_avatar.setBackgroundResource(R.drawable.bg_seclet_same_secleted);
            img_search.setBackgroundResource(R.drawable.bg_seclet_tag);
            img_rec.setBackgroundResource(R.drawable.recommend_hot);

            img_r_same_inter.setVisibility(View.VISIBLE);
        } else if (labelID.equals("2")) {
            tv_most_like.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_same_inter.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_r_search.setTextColor(mContext.getResources().getColor(R.color.red));
            img_avatar.setBackgroundResource(R.drawable.bg_seclet_same);
            img_search.setBackgroundResource(R.drawable.bg_seclet_tag_secleted);
            img_rec.setBackgroundResource(R.drawable.recommend_hot);
            img_r_search.setVisibility(View.VISIBLE);
        }
    }

    // Re-reads the located city after a delay and shows a hint if it is still unknown
    Runnable run = new Runnable() {
        @Override
        public void run() {
            city = ((AppApplication) ((Activity) mContext).getApplication()).locCity;
            if (city != null && !"".equals(city)) {
                radio_locale.setText(city);
            } else {
                gps_locate_success.setText("获取定位失败，请确保手机中已经打开定位。手机中定位设置路径：设置>位置信息>位置服务");
                radio_locale.setText("未知");
            }
        }
    };

    /**
     * The three category rows set labelID and the highlight in the same way as initFirstState.
     * Cancel dismisses without calling back, and confirm passes the current fields to callBack and
     * then dismisses.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rel_most_like:
                MobclickAgent.onEvent(mContext, "mostLike");
                clearImgRightSelected();
                img_r_most_like.setVisibility(View.VISIBLE);
                tv_most_like.setTextColor(mContext.getResources().getColor(R.color.red));
                tv_same_inter.setTextColor(mContext.getResources().getColor(R.color.black));
                tv_r_search.setTextColor(mContext.getResources().getColor(R.color.black));
                img_avatar.setBackgroundResource(R.drawable.bg_seclet_same);
                img_search.setBackgroundResource(R.drawable.bg_seclet_tag);
                img_rec.setBackgroundResource(R.drawable.recommend_hot_secleted);
                labelID = "1";
                // Leaving tag search clears the stored interest id, so a later popup does not
                // restore a stale interest.
                Util.setSecletInterestIdPreference(mContext, "");
                break;
            case R.id.rel_same_interest:
                MobclickAgent.onEvent(mContext, "sameInterest");
                tv_most_like.setTextColor(mContext.getResources().getColor(R.color.black));
                tv_same_inter.setTextColor(mContext.getResources().getColor(R.color.red));
                tv_r_search.setTextColor(mContext.getResources().getColor(R.color.black));
                clearImgRightSelected();
                img_avatar.setBackgroundResource(R.drawable.bg_seclet_same_secleted);
                img_search.setBackgroundResource(R.drawable.bg_seclet_tag);
                img_rec.setBackgroundResource(R.drawable.recommend_hot);
                img_r_same_inter.setVisibility(View.VISIBLE);
                Util.setSecletInterestIdPreference(mContext, "");
                labelID = "0";
                break;
            case R.id.rel_search:
                MobclickAgent.onEvent(mContext, "searchTags");
                tv_most_like.setTextColor(mContext.getResources().getColor(R.color.black));
                tv_same_inter.setTextColor(mContext.getResources().getColor(R.color.black));
                tv_r_search.setTextColor(mContext.getResources().getColor(R.color.red));
                clearImgRightSelected();
                img_avatar.setBackgroundResource(R.drawable.bg_seclet_same);
                img_search.setBackgroundResource(R.drawable.bg_seclet_tag_secleted);
                img_rec.setBackgroundResource(R.drawable.recommend_hot);
                img_r_search.setVisibility(View.VISIBLE);
                labelID = "2";
                // Tag search opens AddTagActivity with two extras; the interest chosen there
                // returns asynchronously through getInterLabel, set up in initViews.
                Intent intent = new Intent(mContext, AddTagActivity.class);
                intent.putExtra("addtag", "1");
                intent.putExtra("search", "2");
                mContext.startActivity(intent);

                break;
            case R.id.cancel:
                MobclickAgent.onEvent(mContext, "searchCancel");

                this.dismiss();
                break;
            case R.id.sure:

                MobclickAgent.onEvent(mContext, "searchSure");
                // An interest id is sent only when an interest was received and tag search is
                // still selected. For example, picking an interest and then tapping the most-liked
                // row sends labelID "1" with "".
                if (interestHotInfo != null && labelID.equals("2")) {
                    callBack.getLocalAndSex(labelID, cityID, sexID, leftIndex, rightIndex, interestHotInfo.getInterest_id());
                } else {
                    callBack.getLocalAndSex(labelID, cityID, sexID, leftIndex, rightIndex, "");
                }

                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Hides every tick mark so that the caller can show just the one that matches the new
     * selection.
     */
    public void clearImgRightSelected() {
        img_r_most_like.setVisibility(View.GONE);
        img_r_same_inter.setVisibility(View.GONE);
        img_r_search.setVisibility(View.GONE);
    }

    /**
     * The two groups are told apart by identity. Gender maps male to "1", female to "0" and all to
     * "2"; scope maps local to SAMECITY and global to DIFFCITY. Checked ids not listed here leave
     * the fields unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (radioGroup == segmentSex) {
            if (checkedId == R.id.radio_male) {
                MobclickAgent.onEvent(mContext, "radioMale");
                sexID = "1";

                radio_male.setTextColor(mContext.getResources().getColor(R.color.red));
                radio_female.setTextColor(mContext.getResources().getColor(R.color.black));
                radio_all.setTextColor(mContext.getResources().getColor(R.color.black));

            } else if (checkedId == R.id.radio_female) {
                MobclickAgent.onEvent(mContext, "radioFemale");
                radio_female.setTextColor(mContext.getResources().getColor(R.color.red));
                radio_male.setTextColor(mContext.getResources().getColor(R.color.black));
                radio_all.setTextColor(mContext.getResources().getColor(R.color.black));
                sexID = "0";

            } else if (checkedId == R.id.radio_all) {
                MobclickAgent.onEvent(mContext, "radioMaleorFemale");
                radio_female.setTextColor(mContext.getResources().getColor(R.color.black));
                radio_male.setTextColor(mContext.getResources().getColor(R.color.black));
                radio_all.setTextColor(mContext.getResources().getColor(R.color.red));
                sexID = "2";

            }
        } else if (radioGroup == segmentLocale) {
            if (checkedId == R.id.radio_locale) {
                MobclickAgent.onEvent(mContext, "radioLocale");
                cityID = CommonConstant.SAMECITY;
                radio_locale.setTextColor(mContext.getResources().getColor(R.color.red));
                radio_global.setTextColor(mContext.getResources().getColor(R.color.black));

            } else if (checkedId == R.id.radio_global) {
                MobclickAgent.onEvent(mContext, "radioGlobal");
                cityID = CommonConstant.DIFFCITY;
                radio_locale.setTextColor(mContext.getResources().getColor(R.color.black));
                radio_global.setTextColor(mContext.getResources().getColor(R.color.red));

            }
        }
    }

    @Override
    public void onSaveSelectedDate(String selectedDate) {
        UtilLog.e(TAG, "onSaveSelectedDate selectedDate = " + selectedDate);
        String newDate = ViewMeasureUtils.getCurrentDate();
        birthday = selectedDate;
        try {
            // A ParseException from either date is printed and otherwise ignored, so no request is
            // sent and no toast is shown.
            strAge = DateHandler.remainDateToString(selectedDate, newDate);
            if (strAge != null && !strAge.equals("")) {
                // Accepted ages are 18 to 100 inclusive; an empty or null result sends nothing.
                if (Integer.parseInt(strAge) > 100) {
                    Toast.makeText(mContext, "年龄为0~100区间", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(strAge) <= 17) {
                    Toast.makeText(mContext, "未满18岁，请重新选择", Toast.LENGTH_SHORT).show();
                } else {
                    String url = CommonConstant.userEdit;
                    RequestParams params = new RequestParams();
                    params.put("age", strAge);
                    params.put("birthday", ViewMeasureUtils.parseToStemp(birthday));
                    params.put("token", info.getToken());
                    params.put("user_id", info.getUserId());
                    params.put("v", "3.2");

                    // PostData is given eHandler, and the server reply arrives as a message whose
                    // what field selects the branch below.
                    PostData post = new PostData(url, eHandler);
                    UtilLog.e(TAG, "postData age = " + strAge);
                    post.postData(params);
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * For what 0, shows the text carried in msg.obj; for what 1, confirms success and writes
     * strAge into the shared profile object, so later reads of its age see the new value. Other
     * codes do nothing.
     */
    Handler eHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    Toast.makeText(mContext, "生日设置成功", Toast.LENGTH_SHORT).show();
                    if (profileInfo != null) {
                        profileInfo.setAge(strAge);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
