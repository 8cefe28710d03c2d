package com.zx.clcwclient.ui.widget;

import com.zx.dccclient.model.City;

import java.util.List;

/**
 * 省、市、县三级联动滚轮适配器
 */
public class CityAdapter implements WheelAdapter {
	// The default length
	public static final int DEFAULT_LENGTH = -1;

	// Values
	private List<City> list;
	// length
	private int length;

	/**
	 * Constructor
	 * @param list the list
	 * @param length max text length
	 */
	public CityAdapter(List<City> list, int length) {
		this.list = list;
		this.length = length;
	}
	/**
	 * Constructor
	 * @param list the list
	 */
	public CityAdapter(List<City> list) {
		this(list, DEFAULT_LENGTH);
	}

	public String getItem(int index) {
		if (index >= 0 && index < list.size()) {
			// Names longer than five characters are cut to their first five plus " .", so a
			// seven-character name shows five characters and the marker; indexes out of range
			// return null.
			if (list.get(index).name.length() > 5) {
				return list.get(index).name.substring(0, 5) + " .";
			} else {
				return list.get(index).name;
			}
		}
		return null;
	}

	public int getItemsCount() {
		return (list == null || list.size() <= 0) ? 0 : list.size();
	}

	public int getMaximumLength() {
		return length;
	}
}
