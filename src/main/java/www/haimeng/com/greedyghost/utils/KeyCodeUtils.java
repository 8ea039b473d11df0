/*
 * Hides the soft keyboard for an activity and returns quietly when the activity, the input service
 * or a target view is missing.
 */
package www.haimeng.com.greedyghost.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyCodeUtils {

    /**
     * 隐藏软键盘；没有获得焦点的 View 时用窗口的 DecorView。
     */
    public static void cancleKeyCode(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // The input method needs a window token, which any view attached to the window can supply,
        // so the decor view works when nothing has focus.
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (view != null) {
            // Flags 0 adds no extra conditions on hiding.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
