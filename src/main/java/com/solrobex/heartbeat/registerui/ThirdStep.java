/*
 * Runs the phone verification, password and submit step of a registration flow inside a custom
 * LinearLayout. The user types a phone number, which is checked against the selected country code.
 * A valid number lets the user request an SMS code through checkTel, and success starts a
 * 60-second countdown. Typing a six-digit code calls checkcaptcha, and on success the number panel
 * is swapped for a password panel. A valid password enables the next button, and register then
 * posts the profile, avatar and interest ids. registerHandler stores the returned token and asks
 * the activity to advance. The shared flag SHOW_INPUT_PWD decides whether a completed code or a
 * click on the next button verifies the code or registers. initLayout must run before any watcher,
 * click or handler fires, because it sets mActivity and every view field those paths use.
 */
package com.solrobex.heartbeat.registerui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.SetArchivesActivity;
import com.solrobex.heartbeat.adapter.CountryAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.CountryBeanInfo;
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheInterestInfoHelper;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.Convert64;
import com.solrobex.heartbeat.utils.MobileUtil;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.StringUtils;
import com.solrobex.heartbeat.utils.ToastUtil;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for four views: the country code label, the code request button,
 * the password eye icon and the next button. onClick dispatches on the view id.
 */
public class ThirdStep extends BaseLinearLayout implements View.OnClickListener {

  private static final String TAG = ThirdStep.class.getSimpleName();
  private TextView already_register;
  private Button btn_third_step;
  private Button get_identification;
  private LinearLayout input_number_layout;
  private EditText edit_identify_id;
  private EditText edit_phone_number;
  private ImageView edit_phone_number_divider;
  /**
   * Set only when the code field holds exactly six digits, and concatenated into the checkcaptcha
   * URL as yzcode.
   */
  private CharSequence identifyCode;
  /**
   * Updated only while the typed number passes validation. The code request button is enabled only
   * in that state, so checkTel reads the last valid number.
   */
  private CharSequence tel_number;
  private ImageView edit_identify_id_divider;
  private ImageView img_pwd_divider;
  private TextView input_identify_wrong;
  private LinearLayout input_password_layout;
  private EditText edit_password;
  private CharSequence pwd;
  /**
   * Stays false while the number and code panel is shown, and only a success in checkHandler sets
   * it true. It is reset to false when the phone check or the code check fails.
   */
  private Boolean SHOW_INPUT_PWD = false;
  private TextView pwd_format_prompt;
  private ImageView img_password_visible;
  private Boolean PASSWORD_VISIBLE =false;
  /**
   * Passed to mActivity.getToNextStep after a successful register. Both register paths set it to
   * the next button's id before the request is sent, and it is 0 until then.
   */
  private int nextResID = 0;
  private TextView choose_qu_hao;
  private LinearLayout ll_thrid_step_for_meizu;
  /**
   * Dialing code in use. With "86" the phone watcher applies the stricter isMobileNO check, and
   * any other code needs only digits.
   */
  private String qu_hao = "86";
  private AlertDialog dlg;
  private String code;
  private TextView get_sms_verify_code;

  /**
   * Public, so code outside this class can fill in the profile summary. All four are assigned in
   * initLayout.
   */
  public RoundAngleImageView step3_img_avatar;
  public TextView step3_name;
  public ImageView step3_img_sex;
  public TextView step3_age;

  /**
   * Inflates third_page into this view at construction. The child views are looked up later in
   * initLayout, not here.
   */
  public ThirdStep(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setOrientation(HORIZONTAL);
    inflateLayout();
  }


  @Override
  public void inflateLayout() {
    layoutInflater.inflate(R.layout.third_page, this);
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
      return true;
    }
    return false;
  }


  @Override
  public void initLayout(final SetArchivesActivity activity) {
    mActivity = activity;
    btn_third_step = (Button) findViewById(R.id.btn_third_step);

    step3_img_avatar = (RoundAngleImageView) findViewById(R.id.step3_img_avatar);
    step3_name = (TextView) findViewById(R.id.step3_name);
    step3_img_sex = (ImageView) findViewById(R.id.step3_img_sex);
    step3_age = (TextView) findViewById(R.id.step3_age);

    input_number_layout = (LinearLayout) findViewById(R.id.input_number_layout);
    ll_thrid_step_for_meizu = (LinearLayout) findViewById(R.id.ll_thrid_step_for_meizu);
    edit_phone_number = (EditText) findViewById(R.id.edit_phone_number);
    edit_phone_number.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null && s.length() > 0) {
          if ("86".equals(qu_hao)) {
            // Valid case: hides the error, turns the divider gray, enables and highlights the code
            // button, and records the number.
            if (MobileUtil.isNumeric(s) && MobileUtil.isMobileNO(s)) {// 正确并符合格式的
              already_register.setVisibility(GONE);
              edit_phone_number_divider.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
              get_identification.setEnabled(true);
              get_identification.setBackgroundResource(R.drawable.identify_background_enable);
              get_identification.setTextColor(mContext.getResources().getColor(R.color.red));
              tel_number = s;
            } else {
              already_register.setVisibility(VISIBLE);
              already_register.setText(R.string.wrong_format);
              edit_phone_number_divider.setBackgroundColor(mContext.getResources().getColor(R.color.red));
              get_identification.setEnabled(false);
              get_identification.setBackgroundResource(R.drawable.identify_background);
              get_identification.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
          } else {
            // Any non-"86" code accepts any all-digit string, with no length rule.
            if (MobileUtil.isNumeric(s) ) {
              already_register.setVisibility(GONE);
              edit_phone_number_divider.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
              get_identification.setEnabled(true);
              get_identification.setBackgroundResource(R.drawable.identify_background_enable);
              get_identification.setTextColor(mContext.getResources().getColor(R.color.red));
              tel_number = s;
            } else {
              already_register.setVisibility(VISIBLE);
              already_register.setText(R.string.wrong_format);
              edit_phone_number_divider.setBackgroundColor(mContext.getResources().getColor(R.color.red));
              get_identification.setEnabled(false);
              get_identification.setBackgroundResource(R.drawable.identify_background);
              get_identification.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
          }

        } else {
          // An empty field clears the error but still disables the code button.
          edit_phone_number_divider.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
          already_register.setVisibility(GONE);
          get_identification.setEnabled(false);
          get_identification.setBackgroundResource(R.drawable.identify_background);
          get_identification.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    edit_phone_number_divider = (ImageView) findViewById(R.id.edit_phone_number_divider);
    already_register = (TextView) findViewById(R.id.already_register);

    edit_identify_id = (EditText) findViewById(R.id.edit_identify_id);
    edit_identify_id.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null && s.length() > 0) {
          if (MobileUtil.isNumeric(s)) {
            if (s.length() == 6) {
              input_identify_wrong.setVisibility(GONE);
              edit_identify_id_divider.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
              identifyCode = s;
              setNextEnabled();
              if (!SHOW_INPUT_PWD) {
                checkcaptcha();
              } else if (SHOW_INPUT_PWD) {
                // Recorded here because registerHandler passes it to getToNextStep when the
                // request succeeds.
                nextResID = btn_third_step.getId();
                if (NetworkDetector.detect(mContext)) {
                  register();
                } else {
                  NetworkDetector.dialog(mContext);
                }
              }
            } else {
              // 提示
              input_identify_wrong.setVisibility(VISIBLE);
              // Reached for a digit string that is not exactly six long, for example five or seven
              // digits.
              input_identify_wrong.setText(R.string.wrong_identify_format);
              edit_identify_id_divider.setBackgroundColor(mContext.getResources().getColor(R.color.red));
              setNextUnEnabled();
            }

          } else {
            // 提示
            input_identify_wrong.setVisibility(VISIBLE);
            // Reached when the code contains any non-digit character.
            input_identify_wrong.setText(R.string.wrong_identify_format);
            edit_identify_id_divider.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            setNextUnEnabled();
          }
        } else {
          // Clearing the field hides both error labels and disables next.
          edit_identify_id_divider.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
          already_register.setVisibility(GONE);
          input_identify_wrong.setVisibility(GONE);
          setNextUnEnabled();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    edit_identify_id_divider = (ImageView) findViewById(R.id.edit_identify_id_divider);
    input_identify_wrong = (TextView) findViewById(R.id.input_identify_wrong);

    get_identification = (Button) findViewById(R.id.get_identification);
    get_identification.setOnClickListener(this);
    
    choose_qu_hao = (TextView) findViewById(R.id.choose_qu_hao);
    choose_qu_hao.setOnClickListener(this);
    
    // Countdown label that telHandler shows in place of get_identification while the resend timer
    // runs.
    get_sms_verify_code = (TextView) findViewById(R.id.get_sms_verify_code); 
    
    input_password_layout = (LinearLayout) findViewById(R.id.input_password_layout);

    edit_password = (EditText) findViewById(R.id.edit_password);
    edit_password.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null && s.length() > 0) {
          if (MobileUtil.isPassword(s)) {
            img_pwd_divider.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            pwd_format_prompt.setTextColor(mContext.getResources().getColor(R.color.gray));
            pwd = s;
            mActivity.user.setPassword(pwd.toString());
            setNextEnabled();
          } else {
            img_pwd_divider.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            pwd_format_prompt.setTextColor(mContext.getResources().getColor(R.color.red));
            setNextUnEnabled();
          }
        } else {
          img_pwd_divider.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
          pwd_format_prompt.setTextColor(mContext.getResources().getColor(R.color.gray));
          // 密码为空
          setNextUnEnabled();
        }

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    img_pwd_divider = (ImageView) findViewById(R.id.img_pwd_divider);
    pwd_format_prompt = (TextView) findViewById(R.id.pwd_format_prompt);
    img_password_visible = (ImageView)findViewById(R.id.img_password_visible);
    img_password_visible.setOnClickListener(this);
    // ll_thrid_step_for_meizu is shown only when getBrand() returns exactly that lowercase brand
    // string, and is hidden otherwise.
    if(StringUtils.getBrand().equals("meizu")){
      ll_thrid_step_for_meizu.setVisibility(VISIBLE);
    }else{
      ll_thrid_step_for_meizu.setVisibility(GONE);
    }
    // The next button starts disabled, and this also clears isAnimationStart, which begins as
    // true.
    setNextUnEnabled();
  }


  @Override
  public void setNextUnEnabled() {
    isAnimationStart = false;
    btn_third_step.clearAnimation();
    btn_third_step.setEnabled(false);
    btn_third_step.setBackgroundResource(R.drawable.register_next_disable);
  }

  @Override
  public void setNextEnabled() {
    isAnimationStart = true;
    btn_third_step.setEnabled(true);
    btn_third_step.setOnClickListener(this);
    btn_third_step.setBackgroundResource(R.drawable.register_next_enable);

    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.annima_nextstep);
    anim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {


      }

      @Override
      public void onAnimationRepeat(Animation animation) {


      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // 按钮可用期间循环播放动画
        if (isAnimationStart) {
          // Builds a new Animation instance but reuses this same listener, which keeps the loop
          // going.
          Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.annima_nextstep);
          anim.setAnimationListener(this);
          btn_third_step.startAnimation(anim);
        }
      }
    });
    btn_third_step.startAnimation(anim);
  }

  @Override
  public boolean isNext() {
    return false;
  }

  @Override
  public void refresh() {

  }

  /**
   * Takes the country code from the label text and falls back to "86" when it is empty. It then
   * sends a GET with the temporary user id and token, and the result arrives in telHandler. qu_hao
   * is overwritten with whatever the label shows, so the label must hold a bare dialing code, such
   * as the one the country dialog writes.
   */
  public void checkTel() {
    qu_hao =  choose_qu_hao.getText().toString();
    if(qu_hao == null || "".equals(qu_hao)){
      qu_hao = "86";
    }
    String url = CommonConstant.checktel + "?user_id=" + mActivity.tempUserId + "&token=" + mActivity.tempToken + "&ccode=" + qu_hao + "&mobile="
        + tel_number + "&platform=2&v=3.2";
    // Logs only the base endpoint, not the full URL with its query values.
    UtilLog.e(TAG, "url = " + CommonConstant.checktel);
    GetData friend = new GetData(url, telHandler);
    friend.getDataInfo();
  }

  /**
   * Sends the stored six-digit code with the temporary credentials, and checkHandler receives the
   * result.
   */
  public void checkcaptcha() {
    String url = CommonConstant.checkcaptcha + "?user_id=" + mActivity.tempUserId + "&token=" + mActivity.tempToken + "&yzcode=" + identifyCode
        + "&platform=2&v=3.2";
    UtilLog.e(TAG, "url = " + CommonConstant.checkcaptcha);
    GetData friend = new GetData(url, checkHandler);
    friend.getDataInfo();
  }

  /**
   * Shows the progress dialog before posting, and registerHandler dismisses it on both outcomes.
   * The fields come from mActivity.user, which the earlier steps and the password watcher fill in.
   */
  public void register() {
    mActivity.mDialog.setMessage("信息上传中，请稍后...");
    mActivity.mDialog.show();
    String url = CommonConstant.register_v3 + "?user_id=" + mActivity.tempUserId + "&token=" + mActivity.tempToken + "&platform=2&v=3.2";
    UtilLog.e(TAG, "url = " + CommonConstant.register_v3);
    RequestParams params = new RequestParams();
    params.put("name", mActivity.user.getNick());
    String birthday = mActivity.user.getBirthday();
    UtilLog.e(TAG, "birthday = " + birthday);
    params.put("birth", mActivity.user.getBirthday());
    params.put("gender", mActivity.user.getSex());
    params.put("password", mActivity.user.getPassword());
    params.put("vid", StringUtils.getUUID());
    // 头像
    String avatar = CommonConstant.myhead;
    // Becomes an empty string when the avatar file at CommonConstant.myhead cannot be decoded.
    String image_base64 = getImageBase64(avatar);
    params.put("image_base64", image_base64);
    // Can be null when no interests are cached, as getTagIds shows.
    params.put("tag_ids", getTagIds());
    PostData post = new PostData(url, registerHandler);
    post.postData(params);
  }
  
  /**
   * Reads the cached interest rows, casts each one to InterestHotInfo and returns their ids in
   * table order. For example, three rows give a length-3 array. A null or empty table gives null,
   * not an empty array.
   */
  public String[] getTagIds(){
    String[] tag_ids = null;
    CacheInterestInfoHelper db = CacheInterestInfoHelper.getInstance(mContext);
    ArrayList<Parcelable> interestHotInfos = db.selectTable();
    if(interestHotInfos!=null){
      int size = interestHotInfos.size();
      if(size > 0){
        tag_ids = new String[size];
        for(int i=0;i<size;i++){
          tag_ids[i] =((InterestHotInfo) interestHotInfos.get(i)).getInterest_id();
        }
      }
    }
    return tag_ids;
  }
  
  /**
   * Returns the Base64 text from Convert64 for a decodable image file. A missing or undecodable
   * file makes decodeFile return null, and the method then returns an empty string.
   */
  public String getImageBase64(String avatar) {
    StringBuffer sb = new StringBuffer();
    Bitmap bmp = BitmapFactory.decodeFile(avatar);
    if (bmp != null) {
      sb.append(Convert64.Bitmap2StrByBase64(bmp));
    }
    return sb.toString();
  }

  /**
   * Loop flag for the next button's pulse animation, read in onAnimationEnd.
   */
  private boolean isAnimationStart = true;

  /**
   * Reacts to the result of checkTel on the main thread, with only what values 1 and 0 handled.
   * For 1, a 60000 ms timer with 1000 ms ticks shows the whole seconds left, using integer
   * division. A tick at 59400 ms therefore shows 59.
   */
  Handler telHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:// 验证码发送成功
          ToastUtil.showMessage(mContext, "验证码发送成功");
          get_identification.setVisibility(GONE);
          // 开始计时
          get_sms_verify_code.setVisibility(VISIBLE);
          CountDownTimer cdt = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                get_sms_verify_code.setText((millisUntilFinished/1000)+" 秒后重新获取");
            }
            
            @Override
            public void onFinish() {
              // Restores only the visibility, text and styling of the code button. Its enabled
              // state stays as the phone watcher last set it.
              get_sms_verify_code.setVisibility(GONE);
              get_identification.setVisibility(VISIBLE);
              get_identification.setText("重新获取验证码");
              get_identification.setBackgroundResource(R.drawable.identify_background_enable);
              get_identification.setTextColor(mContext.getResources().getColor(R.color.red));
            }
          };
          cdt.start();
          break;
        case 0:
          // On failure msg.obj carries the message, which is shown both as a toast and under the
          // phone field.
          UtilLog.e(TAG, msg.obj.toString());
          ToastUtil.showMessage(mActivity, msg.obj.toString());
          SHOW_INPUT_PWD = false;
          already_register.setVisibility(VISIBLE);
          already_register.setText(msg.obj.toString());
          edit_phone_number_divider.setBackgroundColor(mContext.getResources().getColor(R.color.red));
          break;
      }
      super.handleMessage(msg);
    }
  };

  /**
   * On success it swaps the number panel for the password panel, flips SHOW_INPUT_PWD and disables
   * next until a valid password is typed. On failure it shows the error, turns the divider red,
   * toggles the soft keyboard and keeps the flag false.
   */
  Handler checkHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          input_number_layout.setVisibility(GONE);
          input_password_layout.setVisibility(VISIBLE);
          SHOW_INPUT_PWD = true;
          setNextUnEnabled();
          break;
        case 0:
          UtilLog.e(TAG, msg.obj.toString());
          input_identify_wrong.setVisibility(VISIBLE);
          input_identify_wrong.setText("验证码输入错误");
          edit_identify_id_divider.setBackgroundColor(mContext.getResources().getColor(R.color.red));
          InputMethodManager imm;
          imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
          SHOW_INPUT_PWD = false;
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Both outcomes dismiss the progress dialog that register showed. On success msg.obj is parsed
   * as TokenInfo JSON and stored on the application before getToNextStep runs, so the next step
   * can already read the token.
   */
  Handler registerHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          mActivity.dismissDialog();
          UtilLog.e(TAG, msg.obj.toString());
          ToastUtil.showMessage(mContext, msg.obj.toString());
          break;
        case 1:
          mActivity.dismissDialog();
          ToastUtil.showMessage(mContext, "注册成功");
          String info = msg.obj.toString();
          Gson gson = new Gson();
          TokenInfo tokenInfo = gson.fromJson(info, TokenInfo.class);
          AppApplication.getInstance().info = tokenInfo;
          mActivity.getToNextStep(nextResID);
          
          break;
      }
      super.handleMessage(msg);
    }
  };
  /**
   * Time of the last accepted click, shared by all four views. A click 1000 ms or less after it is
   * ignored and does not update it: with an accepted click at 5000, clicks at 5800 and 6000 are
   * dropped and one at 6100 is accepted.
   */
  long lastClick = 0;
  
  @Override
  public void onClick(View v) {
    if(System.currentTimeMillis() - lastClick > 1000){
      lastClick = System.currentTimeMillis();
      switch (v.getId()) {
        case R.id.choose_qu_hao:
          // The country list is read and parsed again on every accepted click on the label.
          String countryJson = Util.readRawFile(mContext);
          Gson gson = new Gson();
          List<CountryBeanInfo> countrys = gson.fromJson(countryJson, new TypeToken<List<CountryBeanInfo>>(){}.getType());
          showNoticeDialog(countrys);
          break;
        case R.id.get_identification:
          // Requests the SMS code only when a network is detected, and otherwise shows the
          // NetworkDetector dialog.
          if (NetworkDetector.detect(mContext)) {
            checkTel();
          } else {
            NetworkDetector.dialog(mContext);
          }
          break;
        case R.id.img_password_visible:
          // Switches the password field between plain and masked text, and swaps the eye icon to
          // match.
          if(!PASSWORD_VISIBLE){
            edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            img_password_visible.setBackgroundResource(R.drawable.passwordvisible);
            PASSWORD_VISIBLE = true;
          }else{
            edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            img_password_visible.setBackgroundResource(R.drawable.passwordnotvisible);
            PASSWORD_VISIBLE = false;
          }
          break;
        case R.id.btn_third_step:
          // Uses the same branching as completing six digits in the code field: verify the code
          // first, and register once the password panel is showing.
          if (!SHOW_INPUT_PWD) {
            checkcaptcha();
          } else if (SHOW_INPUT_PWD) {
            nextResID = v.getId();
            if (NetworkDetector.detect(mContext)) {
              register();
            } else {
              NetworkDetector.dialog(mContext);
            }
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Shows a country picker over the parsed list. Picking a row writes that row's code to both the
   * label and qu_hao, then closes the dialog.
   */
  private void showNoticeDialog(List<CountryBeanInfo> countrys) {
    // 构造对话框
    dlg = new AlertDialog.Builder(mContext).create();
    // The dialog is shown before its window content is set, because AlertDialog installs its own
    // content when first shown and would replace a layout set earlier.
    dlg.show();
    Window window = dlg.getWindow();
    // 设置窗口里的内容
    window.setContentView(R.layout.country_list);
    // 点击列表行
    ListView country_list = (ListView) window.findViewById(R.id.country_list);
    country_list.setDivider(null);
    CountryAdapter countryAdapter = new CountryAdapter(countrys, mContext);
    country_list.setAdapter(countryAdapter);
    country_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The code is read back from the adapter item at the clicked position, and it becomes
          // the value checkTel later reads from the label.
          code = ((CountryBeanInfo)country_list.getAdapter().getItem(position)).getCode();
          choose_qu_hao.setText(code);
          qu_hao = code;
          dlg.dismiss();
        }
    });
  }
}
