/*
 * Carries a list of strings to delete and a list of bus lines; both lists start null, not empty.
 */
package com.zx.dccclient.model;

import java.util.List;

public class BusUpDate {

	// 如果不为空，则需要去删除
	public List<String> list_BusDelete = null;
	// 公交线路信息
	public List<BusLine> list_BusLine = null;

}
