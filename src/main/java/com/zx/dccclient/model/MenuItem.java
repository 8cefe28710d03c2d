/*
 * Holds a menu entry's label and two int values, all set by the only constructor.
 */
package com.zx.dccclient.model;

public class MenuItem {
	public String item_tv_Name;
	public int item_iv_icon;
	public int item_iv_up;

	public MenuItem(String item_tv_Name, int item_iv_icon, int item_iv_up) {
		this.item_tv_Name = item_tv_Name;
		this.item_iv_icon = item_iv_icon;
		this.item_iv_up = item_iv_up;

	}

}
