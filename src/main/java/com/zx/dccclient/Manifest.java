/*
 * Holds permission name strings as constants in a nested permission class.
 */
package com.zx.dccclient;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String C2D_MESSAGE="com.zx.clcwclient.permission.C2D_MESSAGE";
    }
}
