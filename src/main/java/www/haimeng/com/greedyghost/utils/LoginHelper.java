/*
 * Checks the stored uid and, as a side effect, opens the login screen when the user is signed out.
 */
package www.haimeng.com.greedyghost.utils;

import android.app.Activity;

import www.haimeng.com.greedyghost.intent.IntentToActivity;

/**
 * 登录判断：uid 大于 0 表示已登录，否则打开登录界面。
 */
public class LoginHelper {

    public static boolean isLogin(Activity activity) {
        // Zero (the default and the logout value) and negative ids both count as signed out.
        if (SharedPreferenceUtils.getUid(activity) > 0) {
            return true;
        }
        IntentToActivity.intentToLogin(activity);
        return false;
    }
}
