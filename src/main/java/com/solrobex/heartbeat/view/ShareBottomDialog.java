/*
 * Bottom-anchored share dialog with WeChat and Sina Weibo buttons. The caller supplies a TokenInfo
 * through setInfo and a ProfileInfo through setProfileInfo. The WeChat button first checks that
 * WeChat is installed, then builds a request with the token and user id and hands it to GetData
 * along with pHandler. A message with what == 1 carries the share URL back, and wechatShare sends
 * it as a webpage. The Weibo button builds a OnekeyShare with the profile name and opens its UI
 * directly.
 */
package com.solrobex.heartbeat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrobex.heartbeat.ProfileActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;

public class ShareBottomDialog extends Dialog implements android.view.View.OnClickListener{
	private final static String TAG = ShareBottomDialog.class.getSimpleName();
    private Button btn_cancel;
	private Context mContext;
	private Button btn_weibo;
	private Button btn_weixin;
	/**
	 * Created and registered in the constructor; used for the install check and for sendReq.
	 */
	private IWXAPI wxApi;
	private ProfileInfo profile;
	/**
	 * Supplies the token and user id for the share-URL request, so setInfo must be called before
	 * the WeChat button is pressed.
	 */
	private TokenInfo info;
	public TokenInfo getInfo() {
		return info;
	}

	public void setInfo(TokenInfo info) {
		this.info = info;
	}

	public ShareBottomDialog(Context context, int theme) {
		super(context, theme);
		Log.e(TAG, "shareBottomDialog constructor");
		mContext = context;
		wxApi = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * A null argument is ignored and keeps whatever profile was set before.
	 */
	public void setProfileInfo(ProfileInfo profile) {
		if (profile != null) {
			this.profile = profile;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_share_dialog);
		// setContentView comes first because init looks up the buttons in that layout.
		initParams();
		init();
	}
    //自动往下沉
	private void initParams() {
		Window dialogWindow = this.getWindow();
		// The attributes are changed on a copy and applied with setAttributes; height 500 is in
		// raw pixels, so the visible height varies with screen density.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = 500;
		lp.windowAnimations = R.style.AnimBottom;
		dialogWindow.setAttributes(lp);
	}

	private void init() {
		btn_weixin = (Button) findViewById(R.id.btn_share_weixin);
		btn_weibo = (Button) findViewById(R.id.btn_share_weibo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_weixin.setOnClickListener(this);
		btn_weibo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	/**
	 * Uses the looper of the thread that builds the dialog. For what == 1, obj holds the share
	 * URL, which is trimmed and shared with flag 1 (timeline); any other what is ignored.
	 */
	Handler pHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String data = msg.obj.toString();
				wechatShare(1, data.trim());
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		
		case R.id.btn_share_weixin:
			// Every share branch closes the dialog first, so the share continues after the dialog
			// is gone.
			dismiss();
			if (wxApi.isWXAppInstalled()) {
				getShareUrllHTML5();
				return;
			} else {
				Toast.makeText(
						mContext.getApplicationContext(),
						"我们发现您的手机还没有安装微信客户端，请安装后再试一下？",
						Toast.LENGTH_SHORT).show();
				return;
			}
		case R.id.btn_share_weibo:
			dismiss();
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize(false);
			// title标题
			oks.setTitle("分享");
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://share.example/");

			// text是分享文本
			oks.setText("心跳社交，给你想要的！" + profile.getName()
					+ "的资料，快来瞧一瞧喂！" + "下载地址：http://share.example/");

			// imagePath是图片的本地路径
			oks.setImagePath(ProfileActivity.TEST_IMAGE);
			oks.setSite("site");
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://share.example/");

			// 设置当前位置的纬度
			oks.setLatitude(23.122620f);
			// 设置当前位置的经度
			oks.setLongitude(113.372340f);
			oks.setSilent(false);
			oks.setPlatform(SinaWeibo.NAME);// 指定分享到新浪微博
			// 启动分享GUI
			oks.show(mContext);
			break;
		}
	}
    /**
	 * 从服务端获取分享的内容
	 */
	private void getShareUrllHTML5() {
		// The query carries the token and user id from info plus fixed platform=2 and v=3.2
		// values.
		String url = CommonConstant.getShareUrllHTML5 + "?token="
				+ info.getToken() + "&user_id=" + info.getUserId()
				+ "&platform=2&v=3.2";
		GetData pro = new GetData(url, pHandler);
		pro.getDataInfo();
	}

	private void wechatShare(int flag, String shareUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "通过标签展现丰富多彩的你，并帮你找到同样独一无二的朋友。这里没有约来约去，一切只为帮你找到最懂你的人。下载地址：http://share.example/";
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// flag 0 sends to a chat session and any other value to the timeline; pHandler passes 1.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	/**
	 * 判断app是否安装
	 */
	public static boolean checkAPP(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
