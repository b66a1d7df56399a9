/*
 * Second registration step, which collects sex and birthday into the activity's user. The radio
 * group and the date dialog each write their value and then call refresh. refresh uses isNext to
 * choose between a disabled next button and an enabled one with a looping hint animation.
 * Birthdays are accepted only for ages 18 to 100. A click on the enabled button or its row calls
 * getToNextStep on the activity.
 */
package com.solrobex.heartbeat.registerui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.SetArchivesActivity;
import com.solrobex.heartbeat.utils.DateHandler;
import com.solrobex.heartbeat.utils.StringUtils;
import com.solrobex.heartbeat.utils.ToastUtil;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.utils.ViewMeasureUtils;
import com.solrobex.heartbeat.view.RoundAngleImageView;
import com.solrobex.heartbeat.widget.DateTimeSelectorDialogBuilder;

import java.text.ParseException;

public class SecondStep extends BaseLinearLayout implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = SecondStep.class.getSimpleName();
    public RadioGroup sex_radioGroup;
    public RadioButton radio_male;
    public RadioButton radio_female;
    public RadioButton radio_secret;
    public TextView step2_name;
    public RoundAngleImageView step2_img_avatar;
    private Button btn_set_birthday, second_btn;
    private LinearLayout ll_second_step, ll_second_step_for_meizu;
    /**
     * Last sex code chosen; it keeps its previous value when a check change matches none of the
     * three buttons.
     */
    private String sexID;
    /**
     * Looping flag for the hint animation, read in onAnimationEnd.
     */
    private boolean isAnimationStart = true;
    /**
     * Created on the first birthday click and then reused, so its save listener is attached only
     * once.
     */
    private DateTimeSelectorDialogBuilder dialogBuilder;

    public SecondStep(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        inflateLayout();
    }

    @Override
    public void inflateLayout() {
        layoutInflater.inflate(R.layout.second_step, this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void initLayout(SetArchivesActivity activity) {
        mActivity = activity;
        second_btn = (Button) findViewById(R.id.btn_second_step);
        step2_img_avatar = (RoundAngleImageView) findViewById(R.id.step2_img_avatar);
        step2_name = (TextView) findViewById(R.id.step2_name);
        ll_second_step = (LinearLayout) findViewById(R.id.ll_second_step);
        sex_radioGroup = (RadioGroup) findViewById(R.id.sex_radioGroup);
        ll_second_step_for_meizu = (LinearLayout) findViewById(R.id.ll_second_step_for_meizu);
        sex_radioGroup.setOnCheckedChangeListener(this);
        btn_set_birthday = (Button) findViewById(R.id.btn_set_birthday);
        btn_set_birthday.setOnClickListener(this);

        // Sex defaults to 0 before any radio choice, so at first only the missing birthday keeps
        // the step disabled.
        mActivity.user.setSex("0");

        // Extra row shown for one device brand only.
        if (StringUtils.getBrand().equals("meizu")) {
            ll_second_step_for_meizu.setVisibility(VISIBLE);
        } else {
            ll_second_step_for_meizu.setVisibility(GONE);
        }

        setNextUnEnabled();
       
    }

    @Override
    public void setNextUnEnabled() {
        isAnimationStart = false;
        // Clearing the animation stops the current pass at once, and the false flag keeps it from
        // starting again.
        second_btn.clearAnimation();
        ll_second_step.setEnabled(false);
        second_btn.setEnabled(false);
        second_btn.setBackgroundResource(R.drawable.register_next_disable);
    }

    @Override
    public void setNextEnabled() {
        isAnimationStart = true;
        second_btn.setEnabled(true);
        ll_second_step.setEnabled(true);
        second_btn.setOnClickListener(this);
        ll_second_step.setOnClickListener(this);

        second_btn.setBackgroundResource(R.drawable.register_next_enable);
        Animation anim = AnimationUtils.loadAnimation(mContext,
                R.anim.annima_nextstep);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // 按钮可用时循环播放提示动画
                if (isAnimationStart) {
                    Animation anim = AnimationUtils.loadAnimation(mContext,
                            R.anim.annima_nextstep);
                    // Reusing this listener makes each finished pass start another one while the
                    // flag is true.
                    anim.setAnimationListener(this);
                    second_btn.startAnimation(anim);
                }

            }
        });
        second_btn.startAnimation(anim);

    }

    @Override
    public boolean isNext() {
        boolean flag = true;
        // Both a non-empty sex code and a non-null birthday are needed before the step can go on.
        if (TextUtils.isEmpty(mActivity.user.getSex())) {
            flag = false;
        } else {
            if (mActivity.user.getBirthday() == null) {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public void refresh() {
        if (isNext()) {
            setNextEnabled();
        } else {
            setNextUnEnabled();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set_birthday:
                if (dialogBuilder == null) {
                    dialogBuilder = DateTimeSelectorDialogBuilder.getInstance(mActivity);
                    dialogBuilder.setOnSaveListener(new DateTimeSelectorDialogBuilder.OnSaveListener() {
                        @Override
                        public void onSaveSelectedDate(String selectedDate) {
                            UtilLog.e(TAG, " selectedDate = " + selectedDate);
                            // The age string for the span from the chosen date to today decides
                            // whether the date is accepted.
                            String to = ViewMeasureUtils.getCurrentDate();
                            try {
                                String strAge = DateHandler.remainDateToString(selectedDate, to);
                                UtilLog.e(TAG, "selectedDate = " + selectedDate + "to  ="
                                        + to + " strAge = " + strAge);
                                // Accepted ages run from 18 to 100. For example, 17 gives the
                                // under-18 toast, 101 gives the range toast, and 18 stores the
                                // birthday timestamp and age and shows the date on the button. A
                                // rejected date leaves any earlier birthday in place.
                                if (strAge != null && !strAge.equals("")) {
                                    if (Integer.parseInt(strAge) > 100) {
                                        ToastUtil.showMessage(mActivity, "年龄为0~100区间");

                                    } else if (Integer.parseInt(strAge) <= 17) {
                                        ToastUtil.showMessage(mActivity, "未满18岁，请重新选择");
                                    } else {
                                        String timeStemp = ViewMeasureUtils.parseToStemp(selectedDate);
                                        UtilLog.e(TAG, "timeStemp = " + timeStemp + "birthday = " + selectedDate);
                                        mActivity.user.setBirthday(timeStemp);
                                        mActivity.user.setAge(strAge);
                                        btn_set_birthday.setText(selectedDate);
                                    }
                                }
                                // Runs after every date that parses, accepted or not; a
                                // ParseException skips it and is only printed.
                                refresh();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }

                    });
                }
                dialogBuilder.show();
                break;
            // Both the row and the button forward their own id to getToNextStep.
            case R.id.ll_second_step:
                mActivity.getToNextStep(view.getId());
                break;
            case R.id.btn_second_step:
                mActivity.getToNextStep(view.getId());
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // For example, clearing the group before any choice gives checkedId -1, so sexID stays
        // null, the user's sex becomes null and refresh disables the button.
        if (radioGroup == sex_radioGroup) {
            if (checkedId == R.id.radio_male) {
                sexID = "1";
            } else if (checkedId == R.id.radio_female) {
                sexID = "0";
            } else if (checkedId == R.id.radio_secret) {
                sexID = "2";
            }
            mActivity.user.setSex(sexID);
            refresh();
        }
    }


}
