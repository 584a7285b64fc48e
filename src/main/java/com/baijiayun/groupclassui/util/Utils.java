package com.baijiayun.groupclassui.util;

import android.content.Context;
import android.view.View;

public class Utils {

    /** Width and height a view wants when measured without limits (for views not laid out yet). */
    public static int[] unDisplayViewSize(View view) {
        // UNSPECIFIED ignores the parent's limits, so match_parent views report their content
        // size. This overwrites any earlier measurement.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public static int getScreenWidth(Context context) {
        // Follows the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
