/*
 * Reports the display size in pixels and converts dip to pixels, reading everything from the
 * Context's current DisplayMetrics.
 */
package www.haimeng.com.greedyghost.utils;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class UnitTransformUtil {

    /**
     * 屏幕宽度 (px)
     */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度 (px)
     */
    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dip 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
