/*
 * Shows a swipeable stack of recommended users, fetched page by page from a recommend endpoint
 * using filter values kept in preferences. initData reads the filters, builds a JSON params object
 * and sends it. rHandler parses the reply: on the first page (or after a reset) it builds the
 * adapter and fling listeners, and on later pages it appends the cards. A right swipe calls like()
 * and a left swipe calls pass(); likeHandler opens the chat start screen when the reply reports a
 * match. Two receivers are registered in init and unregistered in onDestroy: one removes the top
 * card when a like or dislike is broadcast, and the other reloads when the connection comes back.
 * The filter popup's callback stores the new filter, saves it to the server and restarts at page
 * 0.
 */
package com.solrobex.heartbeat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.AddTagActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.RecommendActivity;
import com.solrobex.heartbeat.StartChartActivity;
import com.solrobex.heartbeat.adapter.SimpleCardStackAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.ProfileInterestsInfo;
import com.solrobex.heartbeat.bean.RecommandNewInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.task.GetDataRecommed;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.StringUtils;
import com.solrobex.heartbeat.utils.ToastUtil;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.DropDownPopWindow;
import com.solrobex.heartbeat.view.HeartBeatPB;
import com.solrobex.heartbeat.view.RoundAngleImageView;
import com.solrobex.heartbeat.view.SwipeFlingAdapterView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FgRecommend extends FgLazy {
	private static final String TAG = FgRecommend.class.getSimpleName();

	private View view;

	private Activity activity;
	private SwipeFlingAdapterView flingContainer;
	private SimpleCardStackAdapter adapter;
	private TokenInfo info;
	private ProfileInfo profileInfo;
	/**
	 * Taken from each reply's "hasMore". onAdapterAboutToEmpty asks for the next page only while
	 * this is true.
	 */
	public boolean hasMore = false;
	/**
	 * Zero-based page index, sent as the "page" string. It is incremented when the stack nears
	 * empty and reset to 0 when the filter changes.
	 */
	private int page = 0;
	/**
	 * Replaced by the list parsed from each reply. It starts as an empty list in init, so
	 * initData's clear never meets null after init.
	 */
	private ArrayList<RecommandNewInfo> datas;
	private InterestHotInfo interestHotInfo = null;
	private RelativeLayout no_recommend;
	public DropDownPopWindow dropDownPopWindow;

	private TextView tv_select_name, btn_select;
	private RoundAngleImageView iv_select_pic;
	private ImageView iv_select_pic_two;
	private RecommandNewInfo recommandNewInfo;
	private AlertDialog dlg;
	/**
	 * Static flag cleared in onPause. When set, onResume re-fetches the user's own profile.
	 */
	public static boolean isAdd = false;
	private HeartBeatPB mLoadingDialog;
	private RefreshReceiver mReceiver;
	private NetInfoRefreshReceiver mNetReceiver;

	private RelativeLayout guideLayout;
	private Button btn_konw;
	/**
	 * Set on the first reply with what 1. After that, lazyLoad never requests again.
	 */
	private boolean mHasLoadedOnce;
	/**
	 * Set once the view is inflated and init has run, so lazyLoad cannot touch views that do not
	 * exist yet.
	 */
	private boolean isPrepared;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Profile copy read in initData and replaced by lHandler. An empty interest list makes each
	 * swipe show the add-tag dialog and forces label "1".
	 */
	private ProfileInfo mProfileInfoTemp;

	/**
	 * Filter values sent by the last initData. The popup callback compares the new choices against
	 * them to skip a reload when nothing changed.
	 */
	private String re_sex;
	private int re_sCity;
	private String re_labelID;
	private String re_choiceLabelID;
	private int re_leftIndex;
	private int re_rightIndex;
	private String re_interestId;
	private String re_cId;

	/**
	 * what 0 carries error text, shown as a toast. what 1 carries reply JSON with a "data" array
	 * of cards and a "hasMore" flag.
	 */
	Handler rHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				UtilLog.e(TAG, "error  message = " + msg.obj.toString());
				Toast.makeText(activity.getApplicationContext(),
						msg.obj.toString(), Toast.LENGTH_SHORT).show();

				break;

			case 1:
				// Set before parsing, so a reply that fails to parse still stops lazyLoad from
				// requesting again.
				mHasLoadedOnce = true;

				String res = msg.obj.toString();
				try {
					JSONObject jsondata = new JSONObject(res);
					String data = jsondata.getString("data");

					UtilLog.e(TAG, "-recommed-data--" + data);

					hasMore = jsondata.getBoolean("hasMore");

					Gson gson = new Gson();
					datas = gson.fromJson(data,
							new TypeToken<List<RecommandNewInfo>>() {
							}.getType());
					// The loading indicator is hidden only when the reply parsed without error.
					mLoadingDialog.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					// On a JSON error, leaving the switch here keeps the card stack as it was.
					break;
				}

				// The adapter is null on the first page, and again after initData resets it for a
				// fresh page-0 load. This branch therefore also re-attaches the listeners after
				// every filter change.
				if (adapter == null) {

					// An empty page shows the placeholder and leaves the adapter null, so the next
					// reply takes this branch again.
					if (datas.size() > 0) {
						no_recommend.setVisibility(View.GONE);
						adapter = new SimpleCardStackAdapter(activity, 0,
								datas, info, flingContainer);
						flingContainer.setAdapter(adapter);
						flingContainer.requestLayout();
					} else {
						no_recommend.setVisibility(View.VISIBLE);
					}

					flingContainer
							.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
								@Override
								public void removeFirstObjectInAdapter() {
									// Drops the top card, then shows the placeholder once the list
									// is empty.
									if (adapter != null) {
										adapter.remove();

										adapter.notifyDataSetChanged();

										if (adapter.getList().size() <= 0) {
											no_recommend
													.setVisibility(View.VISIBLE);
										} else {
											no_recommend
													.setVisibility(View.GONE);
										}
									}
								}

								@Override
								public void onLeftCardExit(Object dataObject) {
									// If the cached profile has no interests, a dialog offers to
									// open the card or add tags. The pass request below is still
									// sent.
									if (mProfileInfoTemp != null) {
										List<ProfileInterestsInfo> interests = mProfileInfoTemp
												.getInterests();
										if (interests == null
												|| interests.size() <= 0) {
											showNoticeDialogLike((RecommandNewInfo) dataObject);
										}
									}

									// When offline, the card stays removed from the stack and only
									// a toast is shown.
									boolean net = NetworkDetector
											.detect(activity);
									if (net) {
										MobclickAgent.onEvent(activity,
												"leftCardExit");
										pass((RecommandNewInfo) dataObject);
									} else {
										Toast.makeText(activity, "网络连接失败，请稍后再试！",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onRightCardExit(Object dataObject) {

									// Same interest check as the left swipe, so the dialog appears
									// for likes too.
									if (mProfileInfoTemp != null) {
										List<ProfileInterestsInfo> interests = mProfileInfoTemp
												.getInterests();
										if (interests == null
												|| interests.size() <= 0) {
											showNoticeDialogLike((RecommandNewInfo) dataObject);
										}
									}

									boolean net = NetworkDetector
											.detect(activity);
									if (net) {
										MobclickAgent.onEvent(activity,
												"rightCardExit");
										like((RecommandNewInfo) dataObject);
									} else {
										Toast.makeText(activity, "网络连接失败，请稍后再试！",
												Toast.LENGTH_SHORT).show();
									}

								}

								@Override
								public void onAdapterAboutToEmpty(
										int itemsInAdapter) {

									// The adapter exists here, so the reply goes to rHandler's
									// append branch. For example, after page 0 with hasMore true,
									// page 1 is requested with isFresh false and the stack is not
									// cleared.
									if (hasMore) {
										page++;
										initData(page, null, false);
									}
								}

								@Override
								public void onScroll(float scrollProgressPercent) {
									// A negative progress fades in the right indicator and a
									// positive one fades in the left. For example, -0.4 gives the
									// right indicator alpha 0.4 and the left 0. The like button
									// shows btn_liked only while progress is positive.
									View view = flingContainer
											.getSelectedView();

									if (view != null) {
										Resources res = getResources();
										Drawable img_off = res
												.getDrawable(R.drawable.btn_liked);
										Drawable img_on = res
												.getDrawable(R.drawable.btn_like);
										// setCompoundDrawables draws nothing without bounds,
										// unlike its WithIntrinsicBounds variant, so the bounds
										// are set by hand.
										img_off.setBounds(0, 0,
												img_off.getMinimumWidth(),
												img_off.getMinimumHeight());
										view.findViewById(
												R.id.item_swipe_right_indicator)
												.setAlpha(
														scrollProgressPercent < 0 ? -scrollProgressPercent
																: 0);
										view.findViewById(
												R.id.item_swipe_left_indicator)
												.setAlpha(
														scrollProgressPercent > 0 ? scrollProgressPercent
																: 0);

										if (scrollProgressPercent > 0) {

											((Button) view
													.findViewById(R.id.btn_like))
													.setCompoundDrawables(
															img_off, null,
															null, null);

										} else {

											// Sized with img_off's dimensions, so both button
											// states take the same space.
											img_on.setBounds(0, 0,
													img_off.getMinimumWidth(),
													img_off.getMinimumHeight());
											((Button) view
													.findViewById(R.id.btn_like))
													.setCompoundDrawables(
															img_on, null,
															null, null);
										}

									}

								}
							});

					// Optionally add an OnItemClickListener
					flingContainer
							.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
								@Override
								public void onItemClicked(int itemPosition,
										Object dataObject) {
									// Tapping a card opens RecommendActivity with that card under
									// the "rec" extra.
									MobclickAgent.onEvent(activity,
											"cardItemClick");

									Intent intent = new Intent(activity,
											RecommendActivity.class);
									Bundle bd = new Bundle();
									bd.putParcelable("rec",
											(RecommandNewInfo) dataObject);
									intent.putExtras(bd);
									activity.startActivity(intent);
								}
							});

				} else {
					// A page that arrives after the stack has already emptied is added too. Only
					// when both are empty is the placeholder shown.
					if (adapter.getList().size() > 0 || datas.size() > 0) {
						no_recommend.setVisibility(View.GONE);
						adapter.addAll(datas);
						adapter.notifyDataSetChanged();
					} else {
						no_recommend.setVisibility(View.VISIBLE);
					}
				}

				break;

			}

			super.handleMessage(msg);
		}

	};

	private void showNoticeDialogLike(final RecommandNewInfo dataObject) {
		// The custom layout is set on the window after show(), because an AlertDialog installs its
		// own content when first shown.
		dlg = new AlertDialog.Builder(activity).create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.show_addtag_dialog);
		Button btn_addother_tags = (Button) window
				.findViewById(R.id.btn_addother_tags);
		// Opens RecommendActivity for the swiped card, passed under "rec".
		btn_addother_tags.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent(activity, RecommendActivity.class);
				Bundle bd = new Bundle();
				bd.putParcelable("rec", dataObject);
				intent.putExtras(bd);
				activity.startActivity(intent);
			}
		});

		Button btn_info_page = (Button) window.findViewById(R.id.btn_info_page);
		// Opens AddTagActivity with the "addtag" and "search" extras both set to "1".
		btn_info_page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent2 = new Intent(activity, AddTagActivity.class);
				intent2.putExtra("addtag", "1");
				intent2.putExtra("search", "1");
				activity.startActivity(intent2);
			}
		});
	}

	/**
	 * Any "matched" value other than "0" counts as a match. It refreshes friends, vibrates for 500
	 * ms and opens the chat start screen with the card that the reply's like() was for.
	 */
	Handler likeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// A success reply carries JSON with a "matched" value.
			case 1:

				try {

					// A null obj is skipped. A missing "matched" key throws JSONException, which
					// is caught, so it counts as no match. For example, {"matched":"1"} opens the
					// chat screen and {"matched":"0"} does nothing.
					if (msg.obj != null
							&& (!new JSONObject(msg.obj.toString()).getString(
									"matched").equals("0")))// 配对
					{
						// Broadcasts the RefreshFriend action so its receivers can reload.
						Intent friendIntent = new Intent(
								"com.solrobex.heartbeat.RefreshFriend");
						activity.sendBroadcast(friendIntent);

						AppApplication.getInstance().mVibrator.vibrate(500);

						Intent intent = new Intent(activity,
								StartChartActivity.class);
						Bundle bd = new Bundle();
						bd.putParcelable("rec", recommandNewInfo);
						intent.putExtras(bd);
						activity.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Failed like requests are ignored without a message.
			case 0:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends the like as a GET request carrying the user id, token and target user id.
	 */
	private void like(RecommandNewInfo recommandNewInfo) {
		// Kept for likeHandler, which reads it when the reply arrives. A later like overwrites it
		// first, so the reply's own handler below sets it back to this card.
		this.recommandNewInfo = recommandNewInfo;
		String url = CommonConstant.apply + "?user_id=" + info.getUserId()
				+ "&token=" + info.getToken() + "&target_user_id="
				+ recommandNewInfo.getUser_id() + "&platform=2&v=3.2";

		// The wrapper resets recommandNewInfo to this card on the reply's own thread, then hands
		// the message to likeHandler.
		GetData get = new GetData(url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FgRecommend.this.recommandNewInfo = recommandNewInfo;
				likeHandler.handleMessage(msg);
			}
		});
		get.getDataInfo();
	}

	private void pass(RecommandNewInfo recommandNewInfo) {

		// Sends the dislike as a GET request.
		String url = CommonConstant.pass + "?target_user_id="
				+ recommandNewInfo.getUser_id() + "&token=" + info.getToken()
				+ "&user_id=" + info.getUserId() + "&platform=2&version=3.2";
		// The reply goes to a bare Handler, so its result is dropped.
		GetData get = new GetData(url, new Handler());
		get.getDataInfo();
	}

	@Override
	public void onAttach(Activity activity) {
		// Caches the activity for the views and the token info. initData reads the info again
		// before each request.
		this.activity = activity;
		info = AppApplication.info;
		super.onAttach(activity);
	}

	private int mCurIndex = -1;

	/**
	 * The position is stored under "fragment_index" and read back into mCurIndex in onCreateView.
	 */
	public static FgRecommend newInstance(int position) {

		Bundle bundle = new Bundle();
		bundle.putInt("fragment_index", position);
		FgRecommend fragment = new FgRecommend();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilLog.e(TAG, "onCreateView");

		// The inflated view is kept across onCreateView calls. Only the first call runs init and
		// lazyLoad; later calls reuse the same view.
		if (view == null) {

			view = inflater.inflate(R.layout.fg_recommend, container, false);

			Bundle bundle = getArguments();
			if (bundle != null) {
				mCurIndex = bundle.getInt("fragment_index");
			}
			init();

			isPrepared = true;
			lazyLoad();
		}
		// A view can have only one parent. Returning it still attached to the old container would
		// make the new container's addView throw.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		UtilLog.e(TAG, "return view");
		return view;
	}

	/**
	 * The popup is created once. Its callback compares the chosen filter against the re_* values
	 * stored by the last initData.
	 */
	public void showpPopWindow(RelativeLayout title_bar) {
		if (dropDownPopWindow == null) {
			dropDownPopWindow = new DropDownPopWindow(activity,
					new DropDownPopWindow.CallBack() {
						@Override
						public void getLocalAndSex(String label, int locale,
								String sex, int leftIndex, int rightIndex,
								String inteseterId) {
							UtilLog.e(TAG, "回调回来的： sex = " + sex + "locale = "
									+ locale + "label = " + label
									+ "leftIndex = " + leftIndex
									+ " rightIndex = " + rightIndex);

							btn_select.setEnabled(true);
							// If sex, label, city, both age indexes and interest id all match the
							// last request, nothing is reloaded.
							if (re_sex.equals(sex)
									&& re_labelID.equals(label)
									&& re_sCity == locale
									&& re_leftIndex == leftIndex
									&& re_rightIndex == rightIndex
									&& inteseterId.equals(re_interestId)) {
								UtilLog.e(TAG,
										"nothing change,don't update UI");

							} else {

								// Updates the title widgets to show the new label.
								setIndicateImg(label);

								// Restarting at page 0 with isFresh true makes initData clear the
								// stack and rebuild the adapter.
								page = 0;

								// initData reads the filter back from preferences, so it must be
								// stored before the call at the end.
								Util.setIndicatesAll(activity, label, locale,
										sex, leftIndex, rightIndex);

								// Saves the new sex orientation to the server and passes the three
								// push preferences through unchanged. sHandler shows the result.
								setUserSetting(
										Util.getTakeMessagePreference(activity),
										Util.getMatchNotifyPreference(activity),
										sex,
										Util.getLikeNotifyPreference(activity));

								UtilLog.e(TAG, "something changes,update UI");

								// Label "1" and label "0" set a fixed title and drawable on the
								// round image. Label "2" uses interestHotInfo only when it is
								// non-null.
								if (label.equals("1")) {

									tv_select_name.setText(R.string.pop);

									iv_select_pic
											.setImageResource(R.drawable.img_populer);

								} else if (label.equals("0")) {

									tv_select_name.setText("兴趣相投");
									iv_select_pic
											.setImageResource(R.drawable.img_both_interset);

								} else if (label.equals("2")) {

									if (interestHotInfo != null) {
										tv_select_name
												.setText(interestHotInfo
														.getName());
										imageLoader
												.displayImage(
														interestHotInfo.getUrl(),
														iv_select_pic,
														Options.getOptionsSmall());
									}

								}

								initData(page, inteseterId, true);

							}

						}
					});
		}

		dropDownPopWindow.showAtLocation(title_bar, Gravity.TOP, 0, 0);

	}

	/**
	 * Labels "1" and "0" hide the round image and show a fixed drawable in the second image. Label
	 * "2" shows the stored label name and loads its stored image URL into the round image. Any
	 * other label changes nothing.
	 */
	private void setIndicateImg(String labelID) {
		if (labelID.equals("1")) {
			iv_select_pic.setVisibility(View.GONE);
			iv_select_pic_two.setVisibility(View.VISIBLE);
			tv_select_name.setText(R.string.pop);
			iv_select_pic_two.setImageResource(R.drawable.img_populer);
		} else if (labelID.equals("0")) {
			iv_select_pic.setVisibility(View.GONE);
			iv_select_pic_two.setVisibility(View.VISIBLE);
			tv_select_name.setText("兴趣相投");
			iv_select_pic_two.setImageResource(R.drawable.img_both_interset);
		} else if (labelID.equals("2")) {
			iv_select_pic.setVisibility(View.VISIBLE);
			iv_select_pic_two.setVisibility(View.GONE);
			tv_select_name.setText(Util.getLabelNamePreference(activity));

			imageLoader.displayImage(Util.getLabelNameUrlPreference(activity),
					iv_select_pic, Options.getOptionsSmall());
		}

	}

	/**
	 * Loads the filters from preferences into the re_* fields, builds the JSON params and sends
	 * them to rHandler. The page parameter shadows the field.
	 */
	private void initData(int page, String sinterestId, boolean isFresh) {

		mProfileInfoTemp = AppApplication.profile;
		info = AppApplication.info;
		re_sex = Util.getSexPreference(activity);
		re_leftIndex = Util.getLeftIndexPreference(activity);
		re_rightIndex = Util.getRightIndexPreference(activity);

		if (mProfileInfoTemp != null) {
			List<ProfileInterestsInfo> interests = mProfileInfoTemp
					.getInterests();
			// A profile with no interests forces label "1". Because this runs before the label is
			// read below, it already applies to this request.
			if (interests == null || interests.size() <= 0) {
				Util.setLabelPreference(activity, "1");
			}
		}

		// The cid comes from the profile, or "1" when there is no profile.
		if (AppApplication.profile != null) {
			re_cId = AppApplication.profile.getCid();
		} else {
			re_cId = "1";
		}
		re_sCity = Util.getSIDPreference(activity);
		re_labelID = Util.getLabelPreference(activity);

		re_interestId = Util.getSecletInterestIdPreference(activity);

		// Maps the label to the value sent as "popular": "1" sends "1", while "0" and "2" send
		// "0". Any other label leaves the stored choice label unchanged.
		if (re_labelID.equals("1")) {

			Util.setChoiceLabelPreference(activity, "1");

			interestHotInfo = null;

		} else if (re_labelID.equals("0")) {

			Util.setChoiceLabelPreference(activity, "0");

			interestHotInfo = null;

		} else if (re_labelID.equals("2")) {
			Util.setChoiceLabelPreference(activity, "0");
		}

		re_choiceLabelID = Util.getChoiceLabelPreference(activity);

		UtilLog.e(TAG, "FgRecommend里的：sex = " + re_sex + "locale = " + re_sCity
				+ "label = " + re_labelID + "leftIndex = " + re_leftIndex
				+ " rightIndex = " + re_rightIndex);

		JSONObject stoneObject = new JSONObject();
		try {

			stoneObject.put("want", re_sex);
			stoneObject.put("scity", re_sCity);
			stoneObject.put("popular", re_choiceLabelID);

			// Age indexes are sent as strings. For example, 18 becomes "18".
			stoneObject.put("agebeg", re_leftIndex + "");
			stoneObject.put("ageend", re_rightIndex + "");

			// For a fresh load of page 0, the adapter is given the emptied list and then dropped.
			// This makes rHandler build a new adapter and listeners, and removeAllViewsInLayout
			// removes the old card views at once.
			if (isFresh && page == 0) {

				mLoadingDialog.setVisibility(View.VISIBLE);

				if (datas != null) {
					datas.clear();
				}
				if (adapter != null && datas != null) {
					adapter.setList(datas);
					adapter.notifyDataSetChanged();
					adapter = null;
				}

				flingContainer.removeAllViewsInLayout();
				flingContainer.requestLayout();
			}

			stoneObject.put("cid", re_cId);
			stoneObject.put("page", page + "");

			// A stored interest id is sent as a one-element array, such as "interest":["12"].
			// Without one, an empty string is sent.
			if (re_interestId != null && !re_interestId.equals("")) {
				JSONArray js = new JSONArray();
				js.put(re_interestId);

				UtilLog.e(TAG, "interestHotInfo.getInterest_id() = "
						+ re_interestId);

				stoneObject.putOpt("interest", js);
			} else {

				stoneObject.put("interest", "");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		UtilLog.e(TAG, " stoneObject = " + stoneObject.toString());
		// 用 URLEncoder 处理 JSONArray 中的中文
		String url = CommonConstant.newrecommend + "?user_id=" + info.getUserId()
				+ "&uinfo=1&token=" + info.getToken() + "&platform=2&v="
				+ CommonConstant.getvison(activity) + "&params="
				+ URLEncoder.encode(stoneObject.toString());

		// the token is kept out of the log
		UtilLog.e(TAG, "------recommed-data------" + CommonConstant.newrecommend);

		// The reply is handled by rHandler.
		GetDataRecommed get = new GetDataRecommed(url, rHandler);
		get.getDataInfo();
	}

	@Override
	public void onPause() {
		// Because the flag is cleared here, isAdd only triggers a profile refetch in onResume if
		// it is set after this fragment paused.
		isAdd = false;
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Removes the top card when a like or dislike of it is reported by broadcast. Both extras must be
	 * non-empty, and an adapter and a selected card must exist.
	 */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.solrobex.heartbeat.REFRESHMINERECOMMEDAGAIN")) {

				String userId = intent.getStringExtra("userId");
				String like = intent.getStringExtra("like");

				// The broadcast is acted on only when userId equals the top card's user id. For
				// example, an event for a card further down the stack is ignored.
				if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(like)
						|| adapter.getCount() == 0 || !userId.equals(adapter.getItem(0).getUser_id())) {
					return;
				}

				// "like" slides the top card right by one of its own widths over 800 ms, with the
				// left indicator at full alpha. "dislike" below slides it left with the right
				// indicator at full alpha.
				if (like != null && like.equals("like")) {

					adapter.remove();
					adapter.notifyDataSetChanged();

					View viewCard = flingContainer.getSelectedView();
					viewCard.findViewById(R.id.item_swipe_left_indicator)
							.setAlpha(1.0f);

					TranslateAnimation mHiddenAction = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, -0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					mHiddenAction.setDuration(800);
					viewCard.startAnimation(mHiddenAction);

					flingContainer.setmActiveCard(null);
				} else if (like != null && like.equals("dislike")) {

					adapter.remove();
					adapter.notifyDataSetChanged();
					View viewCard = flingContainer.getSelectedView();
					viewCard.findViewById(R.id.item_swipe_right_indicator)
							.setAlpha(1.0f);

					TranslateAnimation mHiddenAction = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, -0.0f,
							Animation.RELATIVE_TO_SELF, -1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					mHiddenAction.setDuration(800);
					viewCard.startAnimation(mHiddenAction);

					flingContainer.setmActiveCard(null);

				}
			}
		}
	}

	@Override
	public void onResume() {

		UtilLog.e(TAG, "---------onResume---...............");

		// When the application holds added suggestions, or isAdd is set, the user's own profile is
		// re-fetched (target_user_id is the user's own id) and lHandler stores it.
		AppApplication application = (AppApplication) activity
				.getApplication();
		List<HashMap<String, String>> list = application.addSugs;
		if ((list != null && list.size() > 0) || isAdd) {
			String url = CommonConstant.userProfile + "?target_user_id="
					+ info.getUserId() + "&token=" + info.getToken()
					+ "&user_id=" + info.getUserId() + "&platform=2&v=3.2";
			GetData pro = new GetData(url, lHandler);
			pro.getDataInfo();
		}

		// The flag is reset from the current connection, so NetInfoRefreshReceiver reloads only on
		// a later reconnect.
		if (NetworkDetector.detect(activity)) {
			isFromNoConnectToConnect = false;
		} else {
			isFromNoConnectToConnect = true;
		}

		// Each resume returns the filter popup to its initial state.
		if (dropDownPopWindow != null) {
			dropDownPopWindow.clearImgRightSelected();
			dropDownPopWindow.initFirstState();
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		UtilLog.e(TAG, "onDestroy");

		// Queued handler messages are dropped first, so they are not handled after the fragment is
		// destroyed.
		removeAllHandler();

		// The receivers were registered on the application context in init, which outlives the
		// fragment, so they are unregistered here on that same context.
		if (mReceiver != null) {
			activity.getApplicationContext().unregisterReceiver(mReceiver);
		}

		if (mNetReceiver != null) {
			activity.getApplicationContext().unregisterReceiver(mNetReceiver);
		}

		super.onDestroy();

	}

	/**
	 * Clears the queued messages and callbacks of the four handlers this class uses.
	 */
	private void removeAllHandler() {

		if (likeHandler != null) {
			likeHandler.removeCallbacksAndMessages(null);
		}

		if (lHandler != null) {
			lHandler.removeCallbacksAndMessages(null);
		}

		if (sHandler != null) {
			sHandler.removeCallbacksAndMessages(null);
		}

		if (rHandler != null) {
			rHandler.removeCallbacksAndMessages(null);
		}

	}

	Handler lHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			// Parses the own-profile reply and publishes it as AppApplication.profile. It also
			// keeps it in mProfileInfoTemp for the swipe checks and passes it to the adapter when
			// one exists.
			case 1:
				String data = msg.obj.toString();
				Gson gson = new Gson();
				ProfileInfo profileInfo = gson.fromJson(data, ProfileInfo.class);


				AppApplication.profile = profileInfo;

				mProfileInfoTemp = profileInfo;
				if (adapter != null && profileInfo != null) {
					adapter.setProFileInfo(profileInfo);
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Posts the four push and orientation settings with the token and user id. sHandler reports
	 * the result.
	 */
	private void setUserSetting(String chat, String match, String sex,
			String like) {

		String url = CommonConstant.saveSetting + "?platform=2&v=3.2";

		RequestParams params = new RequestParams();
		params.put("token", info.getToken());
		params.put("user_id", info.getUserId());
		params.put("push_chat", chat);

		params.put("push_match", match);
		params.put("sex_orientation", sex);
		params.put("push_like", like);

		PostData post = new PostData(url, sHandler);
		post.postData(params);
	}

	Handler sHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// what 1 shows a success message and what 0 shows the error text.
			switch (msg.what) {
			case 1:
				ToastUtil.showMessage(activity, "设置成功");
				break;

			case 0:
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void lazyLoad() {
		// Loads only when the view is prepared, the fragment is visible and no reply has arrived
		// yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		UtilLog.e(TAG, "lazyLoad() initData isFresh = false ");
		initData(page, null, false);
	}

	@Override
	protected String getChildTag() {
		return TAG;
	}

	public class NetInfoRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			boolean net = NetworkDetector.detect(context);
			// CONNECTIVITY_ACTION is a sticky broadcast, so one arrives as soon as the receiver is
			// registered. The flag records whether the last broadcast found no connection, so only
			// a connection after none reloads, and a change between networks while connected
			// (wifi to mobile) does not.
			if (net && isFromNoConnectToConnect) {
				isFromNoConnectToConnect = false;
				// Reloads at the current page. isFresh clears the stack only when page is 0, so on
				// page 2, for example, page 2 is fetched again and appended.
				initData(page, re_interestId, true);
			} else {
				isFromNoConnectToConnect = !net;
			}
		}
	}

	/**
	 * True while the last check found no connection. It is set by init, onResume and
	 * NetInfoRefreshReceiver.
	 */
	private boolean isFromNoConnectToConnect = false;

	@Override
	protected void init() {
		// Looks up the views, shows the first-run guide, registers both receivers and makes four
		// widgets open the filter popup.
		RelativeLayout title_bar = (RelativeLayout) view
				.findViewById(R.id.linear_parent);
		no_recommend = (RelativeLayout) view.findViewById(R.id.no_recommend);
		btn_select = (TextView) view.findViewById(R.id.btn_select);
		tv_select_name = (TextView) view.findViewById(R.id.tv_select_name);
		iv_select_pic = (RoundAngleImageView) view
				.findViewById(R.id.iv_select_pic);
		iv_select_pic_two = (ImageView) view.findViewById(R.id.iv_select_pic_two);

		mLoadingDialog = (HeartBeatPB) view.findViewById(R.id.pgb_showalert);

		guideLayout = (RelativeLayout) view.findViewById(R.id.guide_layout);
		// The guide is shown while the stored status is "0". Its button stores "1" so the guide
		// stays hidden afterwards.
		if (Util.getIsFirstStatus(activity).equals("0")) {
			guideLayout.setVisibility(View.VISIBLE);
		}

		btn_konw = (Button) view.findViewById(R.id.btn_konw);
		btn_konw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				guideLayout.setVisibility(View.GONE);
				Util.setIsFirstStatus(activity, "1");
			}
		});

		datas = new ArrayList<RecommandNewInfo>();

		// The loading indicator is shown only when online. Offline, the flag makes the network
		// receiver reload once a connection appears.
		if (NetworkDetector.detect(activity)) {
			isFromNoConnectToConnect = false;
			mLoadingDialog.setVisibility(View.VISIBLE);
		} else {
			isFromNoConnectToConnect = true;
		}

		flingContainer = (SwipeFlingAdapterView) view.findViewById(R.id.frame);

		mReceiver = new RefreshReceiver();

		mNetReceiver = new NetInfoRefreshReceiver();

		// Both receivers are registered on the application context, and onDestroy unregisters
		// them.
		IntentFilter intentFilter = new IntentFilter(
				"com.solrobex.heartbeat.REFRESHMINERECOMMEDAGAIN");
		// 注册广播
		activity.getApplicationContext().registerReceiver(mReceiver,
				intentFilter);

		// 注册广播(监听网络变化)
		IntentFilter intentFilter2 = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		activity.getApplicationContext().registerReceiver(mNetReceiver,
				intentFilter2);

		// The button, title, round image and second image all open the same popup.
		btn_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(activity, "recommendSelect");

				showpPopWindow(title_bar);
			}
		});

		tv_select_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(activity, "recommendSelect");

				showpPopWindow(title_bar);
			}
		});

		iv_select_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(activity, "recommendSelect");

				showpPopWindow(title_bar);
			}
		});
		
		iv_select_pic_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(activity, "recommendSelect");

				showpPopWindow(title_bar);
			}
		});

		// Shows the stored label in the title before the first load.
		setIndicateImg(Util.getLabelPreference(activity));
	}

}
