package com.zx.clcwclient.ui.widget;

import java.util.List;

/**
 * 时间滚轮适配器
 */
public class TimeAdapter implements WheelAdapter {
	// The default length
	public static final int DEFAULT_LENGTH = -1;

	// Values
	private List<String> list;
	// length
	private int length;

	/**
	 * Constructor
	 * @param list the list
	 * @param length max text length
	 */
	public TimeAdapter(List<String> list, int length) {
		this.list = list;
		this.length = length;
	}
	/**
	 * Constructor
	 * @param list the list
	 */
	public TimeAdapter(List<String> list) {
		this(list, DEFAULT_LENGTH);
	}

	/**
	 * Returns an empty string, never null, for a null or empty list or an out-of-range index, so
	 * the wheel can draw the text directly.
	 */
	public String getItem(int index) {
		String timeString = "";
		if (list != null
				&& list.size() > 0
				&& index >= 0 && index < list.size()) {
			timeString = list.get(index);
		}
		return timeString;
	}

	public int getItemsCount() {
		return (list == null || list.size() <= 0) ? 0 : list.size();
	}

	public int getMaximumLength() {
		return length;
	}
}
