package www.haimeng.com.greedyghost.autolayout.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按设计稿宽度把尺寸缩放到屏幕宽度：Auto* 布局在 XML 生成子 View 的 LayoutParams 时缩放；
 * 列表的行不经过 Auto* 父布局，由 autoSize 在新建的行上缩放一次 (再调一次会缩放两次)。
 */
public class AutoUtils {

    /**
     * 设计稿宽度 (dp)
     */
    public static final float DESIGN_WIDTH_DP = 360f;

    /**
     * Nothing happens while the view has no LayoutParams yet.
     */
    public static void autoSize(View view) {
        if (view.getLayoutParams() != null) {
            scale(view.getContext(), view.getLayoutParams());
        }
    }

    /**
     * 把布局里写的宽高 (不含 match_parent / wrap_content) 按屏幕宽度与设计稿宽度之比缩放
     */
    public static void scale(Context context, ViewGroup.LayoutParams params) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080 px wide at density 2.625 gives 1080 / 945 ≈ 1.143, so a width of 100
        // becomes 114.
        float factor = metrics.widthPixels / (DESIGN_WIDTH_DP * metrics.density);
        // Only positive sizes are scaled. MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 stay as they
        // are.
        if (params.width > 0) {
            params.width = Math.round(params.width * factor);
        }
        if (params.height > 0) {
            params.height = Math.round(params.height * factor);
        }
    }
}
