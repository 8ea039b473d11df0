/*
 * Shows a short Toast with the given text, using the application Context held by App when the
 * caller passes null, so code without an Activity at hand can still show a message.
 */
package www.haimeng.com.greedyghost.utils;

import android.content.Context;
import android.widget.Toast;

import www.haimeng.com.greedyghost.application.App;

/**
 * 弹出 Toast；Context 为 null 时用应用上下文，两者都没有则不显示。
 */
public class ShowToastUtils {

    public static void showToast(Context context, String str) {
        if (context == null) {
            context = App.getContext();
        }
        if (context == null) {
            return;
        }
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
