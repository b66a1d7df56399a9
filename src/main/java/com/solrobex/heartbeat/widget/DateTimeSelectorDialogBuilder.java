/*
 * On the first show() it builds a dialog with three number wheels side by side and reuses that
 * dialog on later calls. Wheel indices map to values by offset: the year index plus 1900, and the
 * month and day indices plus 1. The builder listens to all three wheels; when the year or month
 * turns, it gives the day wheel a new adapter sized to that month, which clamps the selected day.
 * The positive button formats the three current values into the listener's date string.
 */
package com.solrobex.heartbeat.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.solrobex.heartbeat.wheelview.OnWheelChangedListener;
import com.solrobex.heartbeat.wheelview.WheelAdapter;
import com.solrobex.heartbeat.wheelview.WheelView;

import java.util.Calendar;

/**
 * The birthday picker: year, month and day wheels; "确定" hands the date as "yyyy-MM-dd" to the
 * save listener.
 */
public class DateTimeSelectorDialogBuilder implements OnWheelChangedListener {

	private static final int MIN_YEAR = 1900;

	private Context mContext;
	private OnSaveListener mOnSaveListener;
	private AlertDialog mDialog;
	private WheelView yearView, monthView, dayView;

	public static DateTimeSelectorDialogBuilder getInstance(Context context) {
		return new DateTimeSelectorDialogBuilder(context);
	}

	private DateTimeSelectorDialogBuilder(Context context) {
		mContext = context;
	}

	public void setOnSaveListener(OnSaveListener onSaveListener) {
		mOnSaveListener = onSaveListener;
	}

	public void show() {
		if (mDialog == null) {
			LinearLayout layout = new LinearLayout(mContext);
			// Years run up to the current one; the default of 1990 is index 90. The day wheel
			// starts with 31 days until a year or month change resizes it.
			yearView = addWheel(layout, MIN_YEAR, Calendar.getInstance().get(Calendar.YEAR), 1990);
			monthView = addWheel(layout, 1, 12, 1);
			dayView = addWheel(layout, 1, 31, 1);
			mDialog = new AlertDialog.Builder(mContext).setTitle("选择生日").setView(layout)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mOnSaveListener != null) {
								// Example: indices 90, 1 and 14 give "1990-02-15".
								mOnSaveListener.onSaveSelectedDate(String.format("%d-%02d-%02d",
										MIN_YEAR + yearView.getCurrentItem(), monthView.getCurrentItem() + 1,
										dayView.getCurrentItem() + 1));
							}
						}
					}).setNegativeButton("取消", null).create();
		}
		mDialog.show();
	}

	private WheelView addWheel(LinearLayout layout, int min, int max, int value) {
		WheelView wheel = new WheelView(mContext);
		wheel.setAdapter(new NumberAdapter(min, max));
		// The listener is set after the initial selection, so building the wheels calls no
		// onChanged while monthView and dayView are still null.
		wheel.setCurrentItem(value - min);
		wheel.setOnWheelChangedListener(this);
		// Zero width with weight 1 gives each wheel a third of the row.
		layout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** A new year or month sets the day wheel to the days of that month. */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only the year and month decide the length of the month.
		if (wheel != dayView) {
			Calendar calendar = Calendar.getInstance();
			// clear() removes the current time's fields. The month index is zero-based, as
			// Calendar expects: year index 100 with month index 1 is February 2000, 29 days, and a
			// day index of 30 is clamped to 28.
			calendar.clear();
			calendar.set(MIN_YEAR + yearView.getCurrentItem(), monthView.getCurrentItem(), 1);
			dayView.setAdapter(new NumberAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
	}

	private static class NumberAdapter implements WheelAdapter {
		private int min, max;

		NumberAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public String getCurrentId(int index) {
			return getItem(index);
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		@Override
		public int getItemsCount() {
			// Inclusive count: 1 to 12 gives 12.
			return max - min + 1;
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(max).length();
		}
	}

	public interface OnSaveListener {
		void onSaveSelectedDate(String selectedDate);
	}
}
