/*
 * First registration step, where the user sets a nickname and picks a head image from the gallery
 * or the camera. initLayout wires up the views. Every nickname edit validates the text, writes it
 * to the activity's user and calls refresh, which uses isNext to switch the next button between a
 * disabled look and an enabled one with a looping hint animation. Photo requests go through the
 * hosting activity's startActivityForResult, so their results arrive there rather than here. A
 * click on the enabled button or its row hands control back through getToNextStep.
 */
package com.solrobex.heartbeat.registerui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.SetArchivesActivity;
import com.solrobex.heartbeat.utils.MobileUtil;
import com.solrobex.heartbeat.utils.StringUtils;
import com.solrobex.heartbeat.view.RoundAngleImageView;

public class FirstStep extends BaseLinearLayout implements View.OnClickListener {
    /**
     * Request codes for picture results; the camera and gallery codes are passed to
     * startActivityForResult here, and the activity's result handling has to match them.
     */
    public static final int REQUEST_TAKE_PHOTO = 0;
    public static final int REQUEST_CHOOSE_PIC = 1;
    public static final int CROP_PICTURE = 2;
    public RoundAngleImageView img_photo;
    private EditText edit_nick;
    private Button first_step;
    private LinearLayout ll_first_step;
    private LinearLayout ll_first_step_for_meizu;
    private ImageView step1_divider;
    private String url;
    /**
     * Title given to the MediaStore row that the camera writes into.
     */
    private String headImg = "myhead_img.jpg";
    /**
     * Keeps the next-button hint animation looping; onAnimationEnd checks it before it starts
     * another pass.
     */
    private boolean isAnimationStart = true;
    private TextView tv_show_yourself, nick_format;
 

    public FirstStep(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        inflateLayout();
    }

    @Override
    public void inflateLayout() {
        layoutInflater.inflate(R.layout.first_step, this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void initLayout(SetArchivesActivity activity) {
        mActivity = activity;
        first_step = (Button) findViewById(R.id.btn_first_step);
        ll_first_step = (LinearLayout) findViewById(R.id.ll_first_step);
        ll_first_step_for_meizu = (LinearLayout) findViewById(R.id.ll_first_step_for_meizu);
        tv_show_yourself = (TextView) findViewById(R.id.show_yourself);
        img_photo = (RoundAngleImageView) findViewById(R.id.img_photo);
        img_photo.setOnClickListener(this);
        edit_nick = (EditText) findViewById(R.id.edit_nick);
        step1_divider = (ImageView) findViewById(R.id.step1_divider);
        nick_format = (TextView) findViewById(R.id.nick_format);
        edit_nick.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s == null || s.length() <= 0) { //如果输入框内容被删除
                    nick_format.setVisibility(View.GONE);
                    step1_divider.setBackgroundColor(getResources().getColor(R.color.gray));
                    // Clearing the nick makes isNext fail, so the refresh below disables the
                    // button.
                    mActivity.user.setNick("");
                } else {
                    // A name that fails MobileUtil.isName shows the format hint and a red divider,
                    // but the user's stored nick keeps its earlier value.
                    if (MobileUtil.isName(s)) {
                        nick_format.setVisibility(View.GONE);
                        step1_divider.setBackgroundColor(getResources().getColor(R.color.gray));
                        mActivity.user.setNick(edit_nick.getText().toString());
                    } else {
                        nick_format.setVisibility(View.VISIBLE);
                        step1_divider.setBackgroundColor(getResources().getColor(R.color.red));
                    }
                }
                refresh();
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The step starts disabled until both a nick and an image are present.
        setNextUnEnabled();

        // One device brand gets an extra row; on all other devices the row is hidden.
        if (StringUtils.getBrand().equals("meizu")) {
            ll_first_step_for_meizu.setVisibility(VISIBLE);
        } else {
            ll_first_step_for_meizu.setVisibility(GONE);
        }

    }

    @Override
    public void setNextUnEnabled() {
        // Clearing the flag stops the hint from starting again when the current pass ends.
        isAnimationStart = false;
        first_step.setEnabled(false);
        ll_first_step.setEnabled(false);
        first_step.setBackgroundResource(R.drawable.register_next_disable);
    }

    @Override
    public void setNextEnabled() {
        isAnimationStart = true;
        first_step.setEnabled(true);
        // Click listeners are attached only here, so the button and its row get no click handling
        // until the step first becomes valid.
        first_step.setOnClickListener(this);
        ll_first_step.setEnabled(true);
        ll_first_step.setOnClickListener(this);
        first_step.setBackgroundResource(R.drawable.register_next_enable);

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
                    // Reusing this listener on each new animation is what makes the loop: the end
                    // of each pass starts another while the flag holds.
                    anim.setAnimationListener(this);
                    first_step.startAnimation(anim);
                }
            }
        });
        first_step.startAnimation(anim);
    }

    @Override
    public boolean isNext() {
        boolean flag = true;
        // Both the nick and the image path on the activity's user must be non-empty. This class
        // never sets the image, so the step only becomes valid after something else fills it in
        // and calls refresh.
        if (TextUtils.isEmpty(mActivity.user.getNick())) {
            flag = false;
        } else if (TextUtils.isEmpty(mActivity.user.getImg())) {
            flag = false;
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
        // Both the button and its surrounding row forward their own id to getToNextStep.
        switch (view.getId()) {
            case R.id.img_photo:
                showPopDialog();
                break;
            case R.id.ll_first_step:
                mActivity.getToNextStep(view.getId());
                break;
            case R.id.btn_first_step:
                mActivity.getToNextStep(view.getId());
                break;
        }
    }


    private void showPopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("添加图片");
        // Item 0 opens the gallery and item 1 opens the camera; the switch below depends on this
        // order.
        final String[] listViewContent = new String[]{"相册", "拍照"};
        builder.setItems(listViewContent, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {//相册
                        choosePic();
                        break;

                    }
                    case 1: {//拍照
                        takePhoto();
                        break;
                    }

                }
            }
        });
        builder.create().show();
    }

    private void choosePic() {
        // Picks from the external image store, limited to image MIME types; the result returns to
        // the activity under REQUEST_CHOOSE_PIC.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_CHOOSE_PIC);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, headImg);
        // An empty MediaStore row is inserted first to get a Uri that the camera can write the
        // full image into. The Uri is kept on the activity because the result is handled there.
        mActivity.imageUri = mActivity.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mActivity.imageUri);
        mActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

   
}
