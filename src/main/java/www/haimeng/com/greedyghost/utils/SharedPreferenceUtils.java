/*
 * Stores login, splash and publish state in one private preferences file, one typed key per value.
 * Every getter supplies a default, so a fresh install reads uid 0, empty strings, version 0f,
 * first launch true and "xx|xx".
 */
package www.haimeng.com.greedyghost.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的本地设置，全部保存在同一个 SharedPreferences 文件中。
 */
public class SharedPreferenceUtils {

    /**
     * Renaming this file name or any key below leaves previously saved values unreadable by these
     * getters.
     */
    private static final String PREFS_NAME = "greedyghost";

    private static final String UID = "uid";
    private static final String USER_NAME = "userName";
    private static final String SPLASH_ADV = "splashAdv";
    private static final String BAN_INFO = "banInfo";
    private static final String SPLASH = "splash";
    private static final String PIC_OR_VIDEO_PATH = "picOrVideoPath";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 用户 id；0 表示未登录 (退出登录时写 0)
     */
    public static void saveUid(Context context, int uid) {
        // commit writes synchronously on the calling thread, and every setter here ignores its
        // success flag.
        prefs(context).edit().putInt(UID, uid).commit();
    }

    public static int getUid(Context context) {
        // The default of 0 means a fresh install reads as signed out, which is what
        // LoginHelper.isLogin tests.
        return prefs(context).getInt(UID, 0);
    }

    public static void saveUserName(Context context, String userName) {
        prefs(context).edit().putString(USER_NAME, userName).commit();
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(USER_NAME, "");
    }

    /**
     * 启动页广告图片地址
     */
    public static void saveSplashAdv(Context context, String url) {
        prefs(context).edit().putString(SPLASH_ADV, url).commit();
    }

    public static String getSplashAdv(Context context) {
        return prefs(context).getString(SPLASH_ADV, "");
    }

    /**
     * 当前版本号
     */
    public static void saveBanInfo(Context context, float version) {
        prefs(context).edit().putFloat(BAN_INFO, version).commit();
    }

    public static float getBanInfo(Context context) {
        return prefs(context).getFloat(BAN_INFO, 0f);
    }

    /**
     * 是否第一次进入 (进入主界面后写 false)
     */
    public static void saveSplash(Context context, boolean splash) {
        prefs(context).edit().putBoolean(SPLASH, splash).commit();
    }

    public static boolean getSplash(Context context) {
        // Returns true until saveSplash(false) has been called, so the first launch reads true.
        return prefs(context).getBoolean(SPLASH, true);
    }

    /**
     * 发布时选中的视频或图片："路径|类型"，默认 "xx|xx"
     */
    public static void savePicOrVideoPath(Context context, String path) {
        prefs(context).edit().putString(PIC_OR_VIDEO_PATH, path).commit();
    }

    public static String getPicOrVideoPath(Context context) {
        // The default keeps the same two-part shape, separated by "|", as a stored value.
        return prefs(context).getString(PIC_OR_VIDEO_PATH, "xx|xx");
    }
}
