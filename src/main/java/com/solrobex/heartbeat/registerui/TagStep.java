/*
 * Runs a registration step that shows a grid of interest tags the user can toggle, with the
 * selection kept in the activity's interestHelper table. setAdapter turns the activity's tag list
 * into grid data and calls refresh, which shows the next-step controls with a looping hint
 * animation whenever at least one grid interest is stored. Tapping a tag toggles it in the helper,
 * reloads the stored selection, and either marks the tag and shows the profile of the user tied to
 * it, or hides that profile and restores the tag image. initLayout must run before setAdapter or
 * any click, because it sets mActivity and every view field the other methods use.
 */
package com.solrobex.heartbeat.registerui;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrobex.heartbeat.NewLoginActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.SetArchivesActivity;
import com.solrobex.heartbeat.adapter.GridViewAdapter;
import com.solrobex.heartbeat.adapter.TagCloudUserAdapter;
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.bean.TagCloudModel;
import com.solrobex.heartbeat.bean.TagCloudUserInterModel;
import com.solrobex.heartbeat.bean.TagCloudUserModel;
import com.solrobex.heartbeat.utils.DensityUtil;
import com.solrobex.heartbeat.utils.StringUtils;
import com.solrobex.heartbeat.view.HorizontalListView;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;

public class TagStep extends BaseLinearLayout implements View.OnClickListener {
	private GridView tag_cloud;
	private TextView name, age, location, whose_interest, tv_login;
	private ImageView img_gender;
	private RoundAngleImageView img_avatar;
	private LinearLayout describe_layout, detail_layout;
	private HorizontalListView horizon_interest;
	private GridViewAdapter tagAdapter;
	private TagCloudUserAdapter tagCloudUserAdapter;
	private Button btn_tag_step;
	private LinearLayout ll_tag_step;
	private ArrayList<TagCloudUserModel> tagUserList;
	/**
	 * Grid data: one interest per entry of the tag list given to setAdapter, in the same order, so
	 * a grid position is also an index into mActivity.tagList.
	 */
	private ArrayList<Parcelable> hotList;
	/**
	 * Selected interests as last read from interestHelper; it is reloaded after every toggle, so
	 * the helper's table, not this list, is the source of truth.
	 */
	private ArrayList<Parcelable> addHots;

	public TagStep(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		inflateLayout();
	}

	@Override
	public void inflateLayout() {
		// Picks a separate layout when the device brand matches a fixed value; both layouts must
		// provide the same view ids that initLayout looks up.
		if (StringUtils.getBrand().equals("meizu")) {
			layoutInflater.inflate(R.layout.tag_step_meizu, this);
		} else {
			layoutInflater.inflate(R.layout.tag_step, this);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void initLayout(SetArchivesActivity mActivity) {
		this.mActivity = mActivity;
		// Loads the selection already stored in the helper, so interests picked earlier show as
		// selected when the step opens.
		addHots = this.mActivity.interestHelper.selectTable();
		btn_tag_step = (Button) findViewById(R.id.btn_tag_step);
		ll_tag_step = (LinearLayout) findViewById(R.id.ll_tag_step);
		describe_layout = (LinearLayout) findViewById(R.id.describe_layout);
		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);

		img_avatar = (RoundAngleImageView) findViewById(R.id.img_avatar);
		name = (TextView) findViewById(R.id.name);
		age = (TextView) findViewById(R.id.age);
		img_gender = (ImageView) findViewById(R.id.img_gender);
		location = (TextView) findViewById(R.id.location);
		whose_interest = (TextView) findViewById(R.id.whose_interest);
		horizon_interest = (HorizontalListView) findViewById(R.id.horizon_interest);

		tag_cloud = (GridView) findViewById(R.id.tag_cloud);
		tag_cloud.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				InterestHotInfo hot = (InterestHotInfo) parent.getAdapter()
						.getItem(position);
				RoundAngleImageView ri = (RoundAngleImageView) view
						.findViewById(R.id.img_interest_item);
				boolean isCheck = false;
				// Toggles the tag by its id: removes it from the helper's table when present,
				// otherwise inserts it.
				if (mActivity.interestHelper.isHave(hot.getInterest_id())) {
					addHots.remove(hot);
					mActivity.interestHelper
							.deleteHotById(hot.getInterest_id());
				} else {
					addHots.add(hot);
					mActivity.interestHelper.insertTable(hot);
				}
				// Re-reads the table and searches it by id to decide whether the tag ended up
				// selected, instead of relying on the local add or remove.
				addHots = mActivity.interestHelper.selectTable();
				for (int i = 0; i < addHots.size(); i++) {
					if (((InterestHotInfo) addHots.get(i)).getInterest_id()
							.equals(hot.getInterest_id())) {
						isCheck = true;
						break;
					}
				}
				if (isCheck) {
					ri.setImageResource(R.drawable.checked_on);
					// The grid position is passed on unchanged; updateDetailUI uses it to index
					// mActivity.tagList, which lines up with hotList as built in setAdapter.
					updateDetailUI(position);
				} else {
					detail_layout.setVisibility(View.GONE);
					describe_layout.setVisibility(View.VISIBLE);
					// refresh hides the next-step controls and shows them again only if some other
					// grid interest is still stored.
					refresh();
					// Replaces the checked marker with the tag's own image.
					mActivity.imageLoader.displayImage(hot.getUrl(), ri,
							mActivity.options);
				}
			}

		});
		tv_login = (TextView) findViewById(R.id.tv_login);

		btn_tag_step.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		ll_tag_step.setOnClickListener(this);
	}

	/**
	 * Shows the next-step controls with a looping hint animation, then fills the profile panel
	 * from the user of the tag at this position; with no user, the plain description panel stays
	 * visible.
	 */
	public void updateDetailUI(int position) {
		btn_tag_step.setVisibility(View.VISIBLE);
		ll_tag_step.setVisibility(View.VISIBLE);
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
				final Animation anim = AnimationUtils.loadAnimation(mContext,
						R.anim.annima_nextstep);
				// Reusing this listener restarts the animation each time it ends, so the hint
				// loops for as long as the button is shown.
				anim.setAnimationListener(this);
				btn_tag_step.startAnimation(anim);
			}
		});
		btn_tag_step.startAnimation(anim);
		if (mActivity.tagList != null && mActivity.tagList.size() > 0) {
			TagCloudUserModel user = mActivity.tagList.get(position).getUser();
			if (user != null) {
				mActivity.imageLoader.displayImage(user.getAvatar_url(),
						img_avatar, mActivity.options);
				name.setText(user.getName());
				// An age of "0" hides the age field instead of showing a zero.
				if ("0".equals(user.getAge())) {
					age.setVisibility(View.GONE);
				} else {
					age.setVisibility(View.VISIBLE);
					age.setText(user.getAge());
				}
				location.setText(user.getLocation());
				// Gender "0" shows the female icon and label and "1" the male ones; any other
				// value leaves both as they were.
				if ("0".equals(user.getGender())) {
					whose_interest.setText("她的兴趣");
					img_gender.setBackgroundResource(R.drawable.female_icon);
				} else if ("1".equals(user.getGender())) {
					whose_interest.setText("他的兴趣");
					img_gender.setBackgroundResource(R.drawable.male_icon);
				}
				ArrayList<TagCloudUserInterModel> interList = user
						.getSomeinterests();
				// The interest strip gets a new adapter only when the user has at least one listed
				// interest.
				if (interList != null && interList.size() > 0) {
					tagCloudUserAdapter = new TagCloudUserAdapter(mContext,
							interList);
					horizon_interest.setDividerWidth(DensityUtil.px2dip(
							mContext, 20));
					horizon_interest.setAdapter(tagCloudUserAdapter);
				}
				detail_layout.setVisibility(View.VISIBLE);
				describe_layout.setVisibility(View.GONE);
			} else {
				detail_layout.setVisibility(View.GONE);
				describe_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setAdapter(ArrayList<TagCloudModel> tagList) {
		// With a null or empty list, hotList keeps its earlier contents, null on the first call,
		// and the grid is built from that.
		if (tagList != null && tagList.size() > 0) {
			hotList = new ArrayList<Parcelable>();
			for (int i = 0; i < tagList.size(); i++) {
				hotList.add(tagList.get(i).getInterest());
			}
		}
		// refresh runs before the new adapter is set, so the controls match the stored selection
		// as soon as the grid appears.
		refresh();
		tagAdapter = new GridViewAdapter(mActivity, hotList);
		tag_cloud.setAdapter(tagAdapter);
	}

	@Override
	public void setNextUnEnabled() {
	}

	@Override
	public void setNextEnabled() {
	}

	@Override
	public boolean isNext() {
		return false;
	}

	@Override
	public void refresh() {
		// Hides the controls first, then shows them again for the first grid interest found in the
		// helper; returning there starts only one looping animation. With no grid data, nothing
		// changes.
		if (hotList != null && hotList.size() > 0) {
			ll_tag_step.setVisibility(View.GONE);
			btn_tag_step.setVisibility(View.GONE);
			for (int i = 0; i < hotList.size(); i++) {
				InterestHotInfo info = (InterestHotInfo) hotList.get(i);
				if (mActivity.interestHelper.isHave(info.getInterest_id())) {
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
							final Animation anim = AnimationUtils
									.loadAnimation(mContext,
											R.anim.annima_nextstep);
							anim.setAnimationListener(this);
							btn_tag_step.startAnimation(anim);
						}
					});
					// 按钮循环播放提示动画
					btn_tag_step.startAnimation(anim);
					btn_tag_step.setVisibility(View.VISIBLE);
					ll_tag_step.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The button and its container both advance the flow, and each passes its own view id to
		// the activity.
		case R.id.btn_tag_step:
			mActivity.getToNextStep(v.getId());
			break;
		case R.id.ll_tag_step:
			mActivity.getToNextStep(v.getId());
			break;
		case R.id.tv_login:
			// Opens the login screen from mContext without leaving this step.
			Intent loginIntent = new Intent(mContext, NewLoginActivity.class);
			mContext.startActivity(loginIntent);
			break;
		}
	}
}
