/*
 * Shows a non-focusable popup holding a grid of hot interest entries and reports the outcome to a
 * MoreLabelCallBack. Tapping an entry's image passes its position and the stored LAB_TAG to
 * updateFgRecommendUI, clears recover, then dismisses. Every dismissal, whether by a selection or
 * by a press outside the grid, ends in backRotateAnimationAndRecover with the current recover
 * value. The inner adapter shares the enclosing window's inflater, callback, tag and recover flag.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.Util;

import java.util.ArrayList;

/**
 * 创建更多PopupWindow 实现热门兴趣的展示,供用户选择
 * 
 */
public class MorePopupWindow extends PopupWindow {

	private GridView grid_hot_inter;
	private View contentView;

	private LayoutInflater mInflater;

	private static final String TAG = MorePopupWindow.class.getSimpleName();

	private ArrayList<InterestHotInfo> mList;

	private MoreAdapter moreAdapter;

	private Context mContext;

	/**
	 * Starts true and is set false only by an item click. Nothing resets it, so once an entry has
	 * been chosen, every later dismissal of the same window reports false.
	 */
	private Boolean recover = true;

	private String LAB_TAG;

	private MoreLabelCallBack moreLabelCallBack;

	public interface MoreLabelCallBack {
		public void backRotateAnimationAndRecover(Boolean recover);

		public void updateFgRecommendUI(int position, String LAB_TAG);
	}

	public MorePopupWindow(MoreLabelCallBack callBack, Context mContext,
			ArrayList<InterestHotInfo> mList, String LAB_TAG,
			LayoutInflater mInflater) {

		this.mContext = mContext;
		moreLabelCallBack = callBack;
		this.mList = mList;
		this.LAB_TAG = LAB_TAG;
		this.mInflater = mInflater;

		// Must run before the adapter is attached, because it creates contentView and
		// grid_hot_inter.
		init();
		moreAdapter = new MoreAdapter(mList);
		grid_hot_inter.setAdapter(moreAdapter);

		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.popup_enter);
		grid_hot_inter.startAnimation(animation);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(Util.setStyledPopupWindowHeight(mContext, 155));
		setFocusable(false);
		setOutsideTouchable(true);
		// Fully transparent color (ARGB 0), so only the inflated layout is visible.
		ColorDrawable cd = new ColorDrawable(0);
		this.setBackgroundDrawable(cd);
		update();

		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				moreLabelCallBack.backRotateAnimationAndRecover(recover);
			}
		});

		// Consumes every touch on the content view by returning true. x and y are relative to the
		// content view but are tested against the grid's width and height, so a press outside that
		// rectangle dismisses the window. For example, with a grid 400 px high, a press at y = 450
		// dismisses it.
		getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MorePopupWindow.this.setFocusable(false);

				int x = (int) event.getX();
				int y = (int) event.getY();

				if ((event.getAction() == MotionEvent.ACTION_DOWN)
						&& ((x < 0) || (x >= grid_hot_inter.getWidth())
								|| (y < 0) || (y >= grid_hot_inter.getHeight()))) {

					// 如果手指按在布局区域之外则弹出框消失
					MorePopupWindow.this.dismiss();
				}

				return true;
			}
		});

	}

	private void init() {
		contentView = mInflater.inflate(R.layout.recommend_hot_inter, null,
				true);
		grid_hot_inter = (GridView) contentView
				.findViewById(R.id.grid_hot_inter);
	}

	/**
	 * Binds each InterestHotInfo to an interest_item view: the image loads from getUrl() through
	 * the shared ImageLoader, and the label shows getName().
	 */
	public class MoreAdapter extends BaseAdapter {

		private ViewHolder holder = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private final String TAG = MoreAdapter.class.getSimpleName();

		private ArrayList<InterestHotInfo> mList;

		public MoreAdapter(ArrayList<InterestHotInfo> mList) {
			this.mList = mList;
			options = Options.getOptionsSmallcacheInMemory();
		}

		@Override
		public int getCount() {

			// A null list shows an empty grid. getItem does not have this guard.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflates a view and caches a ViewHolder only for new views. A recycled view carries
			// its holder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.interest_item, null);
				holder.img = (RoundAngleImageView) convertView
						.findViewById(R.id.img_interest_item);
				holder.text = (TextView) convertView
						.findViewById(R.id.tv_interest_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageLoader.displayImage(mList.get(position).getUrl(), holder.img,
					options);
			holder.text.setText(mList.get(position).getName());

			// The listener is replaced on each bind because a recycled view may now show another
			// position. recover is cleared before dismiss so the dismiss callback sees false.
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					moreLabelCallBack.updateFgRecommendUI(position, LAB_TAG);
					recover = false;

					MorePopupWindow.this.dismiss();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private RoundAngleImageView img;
			private TextView text;
		}

	}

}
