/*
 * Edits the signed-in user's profile, starting from AppApplication.profile. The header shows the
 * avatar, nickname, introduction and a picture grid, and the list below shows the tags. Adding a
 * picture runs a chain: the dialog, then the gallery or camera, then onActivityResult, then crop,
 * then CropArchivesActivity. On return, onResume sees SetArchivesActivity.isRefresh and uploads
 * CommonConstant.myhead. picHandler then refetches the profile, and pHandler redraws it. The text
 * fields are saved separately by the OK button through saveHandler. Both paths set changed, which
 * finish turns into RESULT_OK.
 */
package com.solrobex.heartbeat;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.adapter.EditArchivesAdapter;
import com.solrobex.heartbeat.adapter.MyGridViewAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.ProfileInterestsDataInfo;
import com.solrobex.heartbeat.bean.ProfileInterestsInfo;
import com.solrobex.heartbeat.bean.ProfilePicturesInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.MobileUtil;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.MyGridView;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑资料：昵称、自我介绍（保存时user/edit），照片（相册或拍照，裁剪后以user/edit上传），
 * 标签（EditArchivesAdapter删除）。有改动时返回RESULT_OK
 */
public class EditArchivesActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_CHOOSE_PIC = 1;
	private static final int REQUEST_CROP = 2;
	private RoundAngleImageView icon;
	private EditText tv_nick, ed_introduce;
	private MyGridViewAdapter gridAdapter;
	private EditArchivesAdapter tagAdapter;
	private TokenInfo info;
	/**
	 * The camera's output Uri is created before the camera is launched and is read back here,
	 * because the camera result is taken from this field rather than from the returned Intent.
	 */
	private Uri imageUri;
	/**
	 * Set by a successful save or picture upload and read only in finish.
	 */
	private boolean changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_archives);
		// AppApplication.info and AppApplication.profile must already be filled, because every
		// request reads the token and user id from info, and the fields below are filled from
		// profile.
		info = AppApplication.info;
		View header = getLayoutInflater().inflate(R.layout.edit_archives_top, null);
		icon = (RoundAngleImageView) header.findViewById(R.id.icon);
		tv_nick = (EditText) header.findViewById(R.id.tv_nick);
		ed_introduce = (EditText) header.findViewById(R.id.ed_introduce);
		MyGridView gridView = (MyGridView) header.findViewById(R.id.gridview);
		gridAdapter = new MyGridViewAdapter(this, new ArrayList<ProfilePicturesInfo>());
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the "add" placeholder slot reacts to a tap. Taps on real pictures do
				// nothing.
				if ("add".equals(gridAdapter.getPhotoUrls().get(position).getUrl())) {
					showPopDialog();
				}
			}
		});
		ListView sug_list = (ListView) findViewById(R.id.sug_list);
		tagAdapter = new EditArchivesAdapter(this, new ArrayList<HashMap<String, String>>());
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		sug_list.addHeaderView(header);
		sug_list.setAdapter(tagAdapter);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		ProfileInfo profile = AppApplication.profile;
		tv_nick.setText(profile.getName());
		ed_introduce.setText(profile.getIntro());
		showProfile(profile);
	}

	public ImageView getIcon() {
		return icon;
	}

	/**
	 * Pictures with the add slot while there are fewer than six, and the tags with their
	 * category as "type".
	 */
	private void showProfile(ProfileInfo profile) {
		ImageLoader.getInstance().displayImage(profile.getAvatar_url(), icon, Options.getOptionsSmallcacheInMemory());
		// The picture list is copied so the "add" placeholder never enters the profile's own list.
		// Five pictures give six cells, the last being "add". Six or more get no add slot.
		List<ProfilePicturesInfo> pictures = new ArrayList<ProfilePicturesInfo>(profile.getPictures());
		if (pictures.size() < 6) {
			ProfilePicturesInfo add = new ProfilePicturesInfo();
			add.setUrl("add");
			pictures.add(add);
		}
		gridAdapter.setPhotoUrls(pictures);
		gridAdapter.notifyDataSetChanged();

		List<HashMap<String, String>> tags = new ArrayList<HashMap<String, String>>();
		// Categories are flattened into one tag row per interest. For example, a category "Music"
		// with two interests gives two rows whose "type" is "Music".
		for (ProfileInterestsInfo category : profile.getInterests()) {
			for (ProfileInterestsDataInfo interest : category.getData()) {
				HashMap<String, String> tag = new HashMap<String, String>();
				tag.put("url", interest.getUrl());
				tag.put("name", interest.getName());
				tag.put("type", category.getName());
				tags.add(tag);
			}
		}
		tagAdapter.setTags(tags);
		tagAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_ok:
			// Only the nickname is checked with MobileUtil.isName. The introduction is sent as
			// typed.
			if (!MobileUtil.isName(tv_nick.getText())) {
				Toast.makeText(this, "昵称格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			// editParams carries the common token, user id, platform and version fields, shared by
			// the text save and the picture upload to user/edit.
			RequestParams params = editParams();
			params.put("name", tv_nick.getText().toString());
			params.put("intro", ed_introduce.getText().toString());
			new PostData(CommonConstant.userEdit, saveHandler).postData(params);
			break;
		default:
			break;
		}
	}

	private RequestParams editParams() {
		RequestParams params = new RequestParams();
		params.put("token", info.getToken());
		params.put("user_id", info.getUserId());
		params.put("platform", CommonConstant.PLATFORM);
		params.put("v", CommonConstant.VERSION);
		return params;
	}

	private void showPopDialog() {
		new AlertDialog.Builder(this).setTitle("添加图片")
				.setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, REQUEST_CHOOSE_PIC);
						} else {
							// An empty MediaStore row is inserted so the camera has a Uri to write
							// its photo into.
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new ContentValues());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, REQUEST_TAKE_PHOTO);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A gallery pick replaces imageUri with the chosen picture. A camera result keeps the
			// Uri made before the camera was launched.
			if (requestCode == REQUEST_CHOOSE_PIC && data != null) {
				imageUri = data.getData();
			}
			if ((requestCode == REQUEST_CHOOSE_PIC || requestCode == REQUEST_TAKE_PHOTO) && imageUri != null) {
				// A REQUEST_CROP result is not handled here. The upload waits for onResume and the
				// isRefresh flag.
				crop(imageUri);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hands the picture, scaled down to about 480x800, to CropArchivesActivity as JPEG bytes; it
	 * saves the crop to CommonConstant.myhead, whose folder it does not make.
	 */
	private void crop(Uri uri) {
		// The folder is created here because CropArchivesActivity writes to CommonConstant.myhead
		// without creating it.
		new File(CommonConstant.myhead).getParentFile().mkdirs();
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the picture's size, so the full bitmap is not decoded just
			// to pick a sample size.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opts);
			// Integer division picks the smaller of the two ratios. A 3000x4000 picture gives
			// min(6, 5) = 5, and the decoder rounds that down to a power of two, 4. A picture
			// smaller than 480x800 gives 0, which is raised to 1.
			opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / 480, opts.outHeight / 800));
			opts.inJustDecodeBounds = false;
			// A second stream is opened because the bounds pass has already consumed the first
			// one.
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opts);
			// An undecodable picture returns null, and then nothing happens.
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The JPEG bytes travel in the Intent extra, so the picture is compressed at
				// quality 60 before it is sent.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				Intent intent = new Intent(this, CropArchivesActivity.class);
				intent.putExtra("bitmap", baos.toByteArray());
				startActivityForResult(intent, REQUEST_CROP);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * CropArchivesActivity raises SetArchivesActivity.isRefresh once it has saved the cropped
	 * picture to CommonConstant.myhead; it is then uploaded as a new picture.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (SetArchivesActivity.isRefresh) {
			// The shared flag is cleared before the upload so a later resume does not upload the
			// same file again.
			SetArchivesActivity.isRefresh = false;
			RequestParams params = editParams();
			try {
				// The file is attached only if CommonConstant.myhead exists. Otherwise the
				// FileNotFoundException is logged and nothing is sent.
				params.put("file", new File(CommonConstant.myhead));
				new PostData(CommonConstant.userEdit, picHandler).postData(params);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks for the user's own profile (the target is the user's own id) so the newly uploaded
	 * picture appears. The reply goes to pHandler.
	 */
	private void getProfile() {
		String url = CommonConstant.userProfile + "?target_user_id=" + info.getUserId() + "&token="
				+ info.getToken() + "&user_id=" + info.getUserId() + "&platform=2&v=3.2";
		new GetData(url, pHandler).getDataInfo();
	}

	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonConstant.RESPONSE_ERROR:
				Toast.makeText(EditArchivesActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.RESPONSE_SUCCESS:
				// changed is set before finish so the save returns RESULT_OK.
				changed = true;
				Toast.makeText(EditArchivesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler picHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonConstant.RESPONSE_ERROR:
				Toast.makeText(EditArchivesActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.RESPONSE_SUCCESS:
				// A successful upload counts as a change even before the refreshed profile
				// arrives.
				changed = true;
				getProfile();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a successful reply is used; an error leaves the current screen unchanged.
			// showProfile does not touch the nickname and introduction fields, so unsaved text
			// survives the refresh.
			if (msg.what == CommonConstant.RESPONSE_SUCCESS) {
				ProfileInfo profile = new Gson().fromJson(msg.obj.toString(), ProfileInfo.class);
				// The parsed profile replaces the app-wide AppApplication.profile that other
				// screens read.
				AppApplication.profile = profile;
				showProfile(profile);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void finish() {
		// Tags removed through EditArchivesAdapter also count as a change, even when nothing was
		// saved here.
		if (changed || tagAdapter.getRemovedTags().size() > 0) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
