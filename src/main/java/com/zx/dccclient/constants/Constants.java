/*
 * Holds app-wide defaults and flags, and converts the map activity's current point into degrees.
 */
package com.zx.dccclient.constants;

import com.zx.dccclient.BaseMapActivity;

public class Constants
{
	public static final String THEOTINO_IMG = "/GXUnicom_Taxi/images";
	public static boolean mIsTest = false; // 是否启用测试数据
	public static double POINTX_DEFAULT = 22.83101; // 默认位置 X:北纬
	public static double POINTY_DEFAULT = 108.315631; // 默认位置 Y:东经
														
	
	public static boolean location_sign=false;
		
	public static double getLon()
	{
		// Returns 0.0 when no point is set; otherwise divides by 100000.0, so 10831563 becomes
		// 108.31563.
		return (BaseMapActivity.mGeoPoint == null ? 0.0
				: BaseMapActivity.mGeoPoint.longitude / 100000.0);
	}

	public static double getLat()
	{
		return (BaseMapActivity.mGeoPoint == null ? 0.0
				: BaseMapActivity.mGeoPoint.latitude / 100000.0);
	}
	
		
	public static final String DISTANCE_DEFAULT = "5"; // 默认驾车距离范围
}
