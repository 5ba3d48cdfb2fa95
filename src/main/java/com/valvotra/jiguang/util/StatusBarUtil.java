/*
 * Reads the system status-bar height and converts pixels to density-independent units.
 */
package com.valvotra.jiguang.util;

import android.content.Context;

public class StatusBarUtil {

    //状态栏高度（px）
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Zero when the platform has no such dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 75 px at density 3.0 gives 25.5, then 25.
        return (int) (pxValue / scale + 0.5f);
    }
}
