/*
 * Lets the user pick a departure time on five wheels (year, month, day, hour and minute) and
 * returns it as strings under the EXTRA_* keys of the result intent. initViews builds the label
 * lists and sizes the wheels. initWheelView binds them and preselects the current time, and its
 * change listeners keep year and month in step and rebuild the day list. Each label is a number
 * plus a suffix from a string resource. Parsing, matching and the result all drop the last
 * character, so each suffix must be one character long.
 */
package com.zx.dccclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zx.clcwclient.ui.widget.OnWheelChangedListener;
import com.zx.clcwclient.ui.widget.TimeAdapter;
import com.zx.clcwclient.ui.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChooseTimeActivity extends BaseActivity {
	/**
	 * Result keys. The values are the picked numbers as strings, padded to two digits except the
	 * year; for example hour 7 arrives as "07".
	 */
	public static final String EXTRA_YEAR = "extra_year";
	public static final String EXTRA_MONTH = "extra_month";
	public static final String EXTRA_DAY = "extra_day";
	public static final String EXTRA_HOUR = "extra_hour";
	public static final String EXTRA_MINUTE = "extra_minute";
	private WheelView mWvYear, mWvMonth, mWvDay, mWvHour, mWvMinute;
	private List<String> mYearList, mMonthList, mDayList, mHourList, mMinuteList;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window sits at the bottom of the screen, so touches above it arrive with a negative
		// y.
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.activity_choose_time);
		initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch above the window's top edge closes the picker without setting a result.
		if (event.getY() < 0) {
			finish();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reads the selected label of each wheel, drops its suffix character, and finishes with
	 * RESULT_OK and the five values.
	 */
	protected void chooseTimeComplete() {
		String year = mYearList.get(mWvYear.getCurrentItem());
		String month = mMonthList.get(mWvMonth.getCurrentItem());
		String day = mDayList.get(mWvDay.getCurrentItem());
		String hour = mHourList.get(mWvHour.getCurrentItem());
		String minute = mMinuteList.get(mWvMinute.getCurrentItem());
		year = year.substring(0, year.length() - 1);
		month = month.substring(0, month.length() - 1);
		day = day.substring(0, day.length() - 1);
		hour = hour.substring(0, hour.length() - 1);
		minute = minute.substring(0, minute.length() - 1);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_YEAR, year);
		intent.putExtra(EXTRA_MONTH, month);
		intent.putExtra(EXTRA_DAY, day);
		intent.putExtra(EXTRA_HOUR, hour);
		intent.putExtra(EXTRA_MINUTE, minute);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Title bar buttons: the left one closes without a result, and the right one confirms through
	 * chooseTimeComplete.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_title_left:
				finish();
				break;
			case R.id.btn_title_right:
				chooseTimeComplete();
				break;
			default:
				break;
			}
		}
	};
	@SuppressWarnings("deprecation")
	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.choose_time_null);

		TextView tvTitleRight = (TextView) findViewById(R.id.btn_title_right);
		// 设置背景
		tvTitleRight.setBackgroundResource(R.drawable.submit);
		tvTitleRight.setTextColor(this.getResources().getColor(R.color.white));
		tvTitleRight.setOnClickListener(mOnClickListener);
		View tvLeft = findViewById(R.id.btn_title_left);
		tvLeft.setOnClickListener(mOnClickListener);
		// Four wheels each take a sixth of the screen width and the year wheel takes two sixths,
		// filling the row. For example, 720 px gives 120 px per wheel and 240 px for the year.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		mWvMinute = (WheelView) findViewById(R.id.minute);
		mWvMinute.setLayoutParams(new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(width / 6,
						ViewGroup.LayoutParams.WRAP_CONTENT)));
		mWvHour = (WheelView) findViewById(R.id.hour);
		mWvHour.setLayoutParams(new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(width / 6,
						ViewGroup.LayoutParams.WRAP_CONTENT)));
		mWvDay = (WheelView) findViewById(R.id.day);
		mWvDay.setLayoutParams(new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(width / 6,
						ViewGroup.LayoutParams.WRAP_CONTENT)));
		mWvMonth = (WheelView) findViewById(R.id.month);
		mWvMonth.setLayoutParams(new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(width / 6,
						ViewGroup.LayoutParams.WRAP_CONTENT)));
		mWvYear = (WheelView) findViewById(R.id.year);
		mWvYear.setLayoutParams(new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(width / 6 * 2,
						ViewGroup.LayoutParams.WRAP_CONTENT)));

		// 年
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
		int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1;
		mYearList = new ArrayList<String>();
		// Only the current and next month are offered. In December the next month is January, so
		// the year wheel also gets next year, and the two wheels then move together (item 0 is
		// December of this year, item 1 January of the next).
		if (month + 1 > 12) {
			for (int index = year; index <= year + 1; index++) {
				mYearList.add(index + getString(R.string.year));
			}
		} else {
			mYearList.add(year + getString(R.string.year));
		}
		// 月
		mMonthList = new ArrayList<String>();
		if (month + 1 > 12) {
			mMonthList.add(month + getString(R.string.month));
			mMonthList.add("01" + getString(R.string.month));
		} else {
			// Outside December the list holds this month and the next, padded to two digits; month
			// 9 gives 09 and 10.
			for (int i = month; i <= month + 1; i++) {
				if (i < 10) {
					mMonthList.add("0" + i + getString(R.string.month));
				} else {
					mMonthList.add(i + getString(R.string.month));
				}
			}
		}
		// 时
		mHourList = new ArrayList<String>();
		// Hours 00 to 23, 24 entries.
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				mHourList.add("0" + i + getString(R.string.hour));
			} else {
				mHourList.add(i + getString(R.string.hour));
			}
		}
		// 分
		mMinuteList = new ArrayList<String>();
		// Minutes go in steps of 5, from 00 to 55 (12 entries), so a picked time always falls on a
		// five-minute mark.
		for (int i = 0; i < 60; i += 5) {
			if (i < 10) {
				mMinuteList.add("0" + i + getString(R.string.minute));
			} else {
				mMinuteList.add(i + getString(R.string.minute));
			}
		}

		initWheelView();
	}

	private void initWheelView() {
		// 年
		mWvYear.setAdapter(new TimeAdapter(mYearList));
		// Each wheel starts on the entry that matches the current time field; the flag tells
		// getCurrentItem which field to compare.
		mWvYear.setCurrentItem(getCurrentItem(mYearList, 0));
		mWvYear.setVisibleItems(7);
		// 月
		mWvMonth.setAdapter(new TimeAdapter(mMonthList));
		mWvMonth.setCurrentItem(getCurrentItem(mMonthList, 1));
		mWvMonth.setVisibleItems(7);
		// 日
		initDayWheelView(mYearList.get(mWvYear.getCurrentItem()),
				mMonthList.get(mWvMonth.getCurrentItem()));
		// 时
		mWvHour.setAdapter(new TimeAdapter(mHourList));
		mWvHour.setCurrentItem(getCurrentItem(mHourList, 3));
		mWvHour.setVisibleItems(7);
		// 分
		mWvMinute.setAdapter(new TimeAdapter(mMinuteList));
		mWvMinute.setCurrentItem(getCurrentItem(mMinuteList, 4));
		mWvMinute.setVisibleItems(7);

		// Year and month share indices. Moving the year sets the month to the same index, and
		// moving the month sets the year only when two years exist, which happens in December.
		// Both listeners then rebuild the days.
		mWvYear.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mWvMonth.setCurrentItem(newValue);
				initDayWheelView(mYearList.get(newValue),
						mMonthList.get(mWvMonth.getCurrentItem()));
			}
		});

		mWvMonth.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (mYearList.size() > 1) {
					mWvYear.setCurrentItem(newValue);
				}
				initDayWheelView(mYearList.get(mWvYear.getCurrentItem()),
						mMonthList.get(newValue));
			}
		});
	}

	/**
	 * 初始化日
	 */
	private void initDayWheelView(String year, String month) {
		// The day count follows the month: 31 for months 1, 3, 5, 7, 8, 10 and 12, 30 for 4, 6, 9
		// and 11, and otherwise February.
		int m = Integer.parseInt(month.substring(0, month.length() - 1));
		int y = Integer.parseInt(year.substring(0, year.length() - 1));
		mDayList = new ArrayList<String>();
		if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10
				|| m == 12) {
			for (int i = 1; i <= 31; i++) {
				if (i < 10) {
					mDayList.add("0" + i + getString(R.string.day));
				} else {
					mDayList.add(i + getString(R.string.day));
				}
			}
		} else if (m == 4 || m == 6 || m == 9 || m == 11) {
			for (int i = 1; i <= 30; i++) {
				if (i < 10) {
					mDayList.add("0" + i + getString(R.string.day));
				} else {
					mDayList.add(i + getString(R.string.day));
				}
			}
		} else {
			// February has 29 days in leap years: 2000 qualifies through the 400 rule, while 1900
			// fails the 100 rule and gets 28.
			if (y % 4 == 0 && y % 100 != 0 || y % 400 == 0) {
				for (int i = 1; i <= 29; i++) {
					if (i < 10) {
						mDayList.add("0" + i + getString(R.string.day));
					} else {
						mDayList.add(i + getString(R.string.day));
					}
				}
			} else {
				for (int i = 1; i <= 28; i++) {
					if (i < 10) {
						mDayList.add("0" + i + getString(R.string.day));
					} else {
						mDayList.add(i + getString(R.string.day));
					}
				}
			}
		}
		// The day wheel gets a new adapter each time, and its selection goes back to today's day
		// of month. If that day is missing, item 0 is used, so day 31 in a 30-day month selects
		// 01.
		mWvDay.setAdapter(new TimeAdapter(mDayList));
		mWvDay.setCurrentItem(getCurrentItem(mDayList, 2));
		mWvDay.setVisibleItems(7);
	}

	/**
	 * Returns the index of the first entry whose number equals the Calendar field picked by flag 0
	 * to 4, or 0 when none matches. At minute 37 no five-minute entry matches and 00 is chosen,
	 * while minute 35 gives index 7.
	 */
	private int getCurrentItem(List<String> list, int flag) {
		int result = 0;
		Calendar c = Calendar.getInstance();
		int filter = 0;
		switch (flag) {
		case 0:
			filter = c.get(Calendar.YEAR);
			break;
		case 1:
			filter = c.get(Calendar.MONTH) + 1;
			break;
		case 2:
			filter = c.get(Calendar.DAY_OF_MONTH);
			break;
		case 3:
			filter = c.get(Calendar.HOUR_OF_DAY);
			break;
		case 4:
			filter = c.get(Calendar.MINUTE);
			break;
		// Any other flag leaves filter at 0, which matches an entry numbered 0 if there is one,
		// and otherwise falls back to index 0.
		default:
			break;
		}
		for (int i = 0; i < list.size(); i++) {
			if (filter == Integer.parseInt(list.get(i).substring(0,
					list.get(i).length() - 1))) {
				result = i;
				break;
			}
		}
		return result;
	}
}
