/*
 * Reads and writes the app's small saved values through static helpers, each taking a Context.
 * Nearly all keys live in one private preferences file, and only the C2DM registration id uses a
 * second file. Every setter opens an editor, puts one value and calls commit, which writes before
 * returning, and every getter supplies a default for a missing key. Several times are saved as
 * text and parsed into numbers on read, so the text a setter receives must later parse. The
 * booking history is spread over keys "0" to "19": setBookTaxi_Record writes them and
 * getBookTaxi_Record reads them back in order.
 */
package com.zx.dccclient.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * getStringSet and putStringSet exist only from API level 11; this annotation quiets lint for
 * those calls but adds no runtime check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SharePreferenceManager {

    /**
     * Log tag used when history entries are read back.
     */
    private static final String TAG = SharePreferenceManager.class.getName();

    /**
     * File name shared by every accessor except the C2DM pair; values already saved stay under
     * this name, so renaming it loses them.
     */
    private static final String SHARE_PREFERENCE_NAME = "GXUnicom_Taxi";

    /**
     * 第一次登录时的手机号码
     */
    private static final String USER_VERIFY_MOBILE_PHONENUMBER = "user_verify_mobile_phonenumber";

    /**
     * 第一次登录时的手机验证码 产生的时间
     */
    private static final String USER_VERIFY_TIME = "user_verify_time";

    /**
     * 已绑定的手机号码
     */
    private static final String USER_BINDING_MOBILE_PHONENUMBER = "user_binding_mobile_phonenumber";

    /**
     * 验证码产生的时间
     */
    private static final String CURRENT_TIME = "current_time";

    /**
     * C2DM注册的sharePreference的名称
     */
    private static final String C2DM_SP_NAME = "c2dm_preference";

    /**
     * Key looked up in the C2DM file, not in the main one.
     */
    private static final String C2DM_REGISTRATION_ID = "dm_registration";

    /**
     * 手机号码
     */
    private static final String MOBILE = "mobile";
    /**
     * 目的地
     */
    private static final String DESTINATION = "destination_input";
    /**
     * 上车地点
     */
    private static final String ADDRESS = "address_input";
    /**
     * Key for an int flag: getIsGuide yields 0 until setIsGuide stores 1, and nothing in this
     * class writes it back to 0.
     */
    private static final String ISGUIDE = "is_guide";
    /**
     * 再次预约的时间
     */
    private static final String NEW_SCHEDULE_TIME = "new_schedule_time";
    /**
     * 订单时间
     */
    private static final String ORDER_TIME = "order_time";
    /**
     * 订单结束后的时间
     */
    private static final String ORDER_FINISH_TIME = "order_finish_time";
    /**
     * 常见路口
     */
    private static final String COMMON_CROSS_INFO = "common_cross_info";
    /**
     * 更新时间
     */
    private static final String UPDATELINE_TIME = "update_time";

    /**
     * MODE_PRIVATE keeps the file readable only by this app; each call asks the Context again
     * rather than keeping the object.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    public static int getIsGuide(Context context) {
        return getSharedPreferences(context).getInt(ISGUIDE, 0);
    }

    public static void setIsGuide(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putInt(ISGUIDE, 1);
        editor.commit();
    }

    /**
     * 更新时间
     */
    public static String getUpDate_Time(Context context) {
        // Returns an empty string when no update time has been saved.
        return getSharedPreferences(context).getString(UPDATELINE_TIME, "");
    }

    public static void setUpDate_Time(Context context, String updateTime) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(UPDATELINE_TIME, updateTime);
        editor.commit();
    }

    /**
     * 即时订车 历史记录
     */
    public static List<String> getBookTaxi_Record(Context context) {
        SharedPreferences sp = getSharedPreferences(context);

        List<String> list = new ArrayList<String>();
        // Walks the fixed slots "0" to "19" that setBookTaxi_Record fills; a missing slot is
        // skipped, so the list has no gaps and keeps slot order.
        for (int i = 0; i < 20; i++) {
            Set<String> result = sp.getStringSet(i + "", null);
            if (result != null) {
                // Each slot holds a one-element set, whose toString wraps the text in brackets:
                // for a set holding abc, "[abc]" becomes "abc". Any bracket inside the saved text
                // is removed as well.
                String str = result.toString().replace("[", "").replace("]", "");
                list.add(str);
                Log.i(TAG, "查询到即时订车记录:" + str);
            }
        }

        return list;
    }

    /**
     * 即时订车
     */
    public static void setBookTaxi_Record(Context context, List<String> list) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();

        int i = 0;
        // Keeps only the last 20 entries by dropping entries from the front of the caller's list,
        // which is changed in place. With 23 entries, count is 3, so indexes 0 to 2 go and the
        // last 20 remain. A list of 20 or fewer is left untouched.
        int count = list.size() - 20;
        if (count > 0) {
            for (i = 0; i < count; i++) {
                list.remove(0);
            }
        }
        // Each entry goes into its own one-element set under its index as key, because a single
        // HashSet would lose the order and merge duplicates.
        for (i = 0; i < list.size(); i++) {
            Set<String> set = new HashSet<String>();
            set.add(list.get(i));
            editor.putStringSet(i + "", set);
        }
        // Slots left from a longer list saved before are removed, up to the 20 the reader reads.
        for (; i < 20; i++) {
            editor.remove(i + "");
        }

        // All puts and removes are applied together by this one commit.
        editor.commit();
    }

    /**
     * Second private file, used only by the C2DM id getter and setter.
     */
    private static SharedPreferences getC2DMSharedPreferences(Context context) {
        return context.getSharedPreferences(C2DM_SP_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * 获取保存手机号码
     */
    public static String getMobile(Context context) {
        return getSharedPreferences(context).getString(MOBILE, "");
    }

    /**
     * 保存电话号码
     */
    public static void setMobile(Context context, String mobile) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(MOBILE, mobile);
        editor.commit();
    }

    /**
     * 获取保存上车地点
     */
    public static String getaddress(Context context) {
        return getSharedPreferences(context).getString(ADDRESS, "");
    }

    /**
     * 保存上车地点
     */
    public static void setaddress(Context context, String address) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(ADDRESS, address);
        editor.commit();
    }

    /**
     * 获取保存目的地
     */
    public static String getDestination(Context context) {
        return getSharedPreferences(context).getString(DESTINATION, "");
    }

    /**
     * 保存目的地
     */
    public static void setDestination(Context context, String destination) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(DESTINATION, destination);
        editor.commit();

    }

    /**
     * 获取注册C2DM后的id
     */
    public static String getC2DMRegistrationId(Context context) {
        // Empty string until a registration id has been stored.
        return getC2DMSharedPreferences(context).getString(C2DM_REGISTRATION_ID,
                "");
    }

    /**
     * 保存注册C2DM后的id
     */
    public static void setC2DMRegistrationId(Context context,
                                             String registrationId) {
        SharedPreferences sp = getC2DMSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(C2DM_REGISTRATION_ID, registrationId);
        editor.commit();
    }

    /**
     * 设置用户绑定的手机号码
     */
    public static void setUserBindingMobilePhoneNumber(Context context, String mobilePhoneNumber) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(USER_BINDING_MOBILE_PHONENUMBER, mobilePhoneNumber);
        editor.commit();
    }

    /**
     * 获取用户绑定的手机号码
     */
    public static String getUserBindingMobilePhoneNumber(Context context) {
        return getSharedPreferences(context).getString(USER_BINDING_MOBILE_PHONENUMBER, "");
    }

    /**
     * 设置绑定手机号码时产生的需要保存的时间
     */
    public static void setVerificationCodeCurrentTime(Context context, String newTime) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(CURRENT_TIME, newTime);
        editor.commit();
    }

    /**
     * 获取验证码产生的时间
     */
    public static long getVerificationCodeCurrentTime(Context context) {
        // The time is stored as text. An unset key gives "0" and so 0, while text that is not a
        // decimal long makes parseLong throw NumberFormatException.
        return Long.parseLong(getSharedPreferences(context).getString(
                CURRENT_TIME, "0"));
    }

    /**
     * 设置用户第一次登录时的手机号码
     */
    public static void setUserVerifyMobilePhoneNumber(Context context, String mobilePhoneNumber) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(USER_VERIFY_MOBILE_PHONENUMBER, mobilePhoneNumber);
        editor.commit();
    }

    /**
     * 用户第一次登录时的手机号码
     */
    public static String getUserVerifyMobilePhoneNumber(Context context) {
        return getSharedPreferences(context).getString(USER_VERIFY_MOBILE_PHONENUMBER, "");
    }

    /**
     * 第一次登录的手机号码产生时间
     */
    public static void setUserVerifyTime(Context context, String verifyTime) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(USER_VERIFY_TIME, verifyTime);
        editor.commit();
    }

    /**
     * 第一次登录的手机号码产生时间
     */
    public static int getUserVerifyTime(Context context) {
        // Unset yields -1 from the default "-1"; the saved text must be a decimal number within
        // int range, or parseInt throws NumberFormatException.
        return Integer.parseInt(getSharedPreferences(context).getString(USER_VERIFY_TIME, "-1"));
    }

    /**
     * 保存再次预约的时间
     */
    public static void setNewScheduleTime(Context context, String currentTime) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(NEW_SCHEDULE_TIME, currentTime);
        editor.commit();
    }

    /**
     * 获取再次预约的时间
     */
    public static long getNewScheduleTime(Context context) {
        // Same text-to-long reading as the verification time: 0 when unset, NumberFormatException
        // on non-numeric text.
        return Long.parseLong(getSharedPreferences(context).getString(
                NEW_SCHEDULE_TIME, "0"));
    }

    /**
     * 保存订单时间
     */
    public static void setOrderTime(Context context, String orderTime) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(ORDER_TIME, orderTime);
        editor.commit();
    }

    /**
     * 获取订单时间
     */
    public static String getOrderTime(Context context) {
        // Kept as text and returned unparsed, empty when unset.
        return getSharedPreferences(context).getString(
                ORDER_TIME, "");
    }

    /**
     * 保存订单结束的时间
     */
    public static void setOrderFinishTime(Context context, long orderFinishTime) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        // Unlike the other times, this one is stored as a native long, so getOrderFinishTime reads
        // it without parsing.
        editor.putLong(ORDER_FINISH_TIME, orderFinishTime);
        editor.commit();
    }

    /**
     * 获取订单结束的时间
     */
    public static long getOrderFinishTime(Context context) {
        // Yields 0 when no finish time has been saved.
        return getSharedPreferences(context).getLong(
                ORDER_FINISH_TIME, 0);
    }

    /**
     * 保存常见路口信息
     */
    public static void setCommonCrossInfo(Context context, String crossinfo) {
        SharedPreferences sp = getSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString(COMMON_CROSS_INFO, crossinfo);
        editor.commit();
    }

    /**
     * 获取常见路口信息
     */
    public static String getCommonCrossInfo(Context context) {
        // Empty string when no crossing data has been saved.
        return getSharedPreferences(context).getString(
                COMMON_CROSS_INFO, "");
    }
}
