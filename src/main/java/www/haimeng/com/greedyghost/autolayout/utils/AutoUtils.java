package www.haimeng.com.greedyghost.autolayout.utils;

import android.view.View;

/**
 * The Auto* layouts of this app do not scale from a design size; sizes in the layouts are used as
 * written, so autoSize leaves the row unchanged.
 */
public class AutoUtils {

    public static void autoSize(View view) {
        // 不做缩放：见类注释
    }
}
