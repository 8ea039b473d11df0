/*
 * Keeps one process-wide list of open Activities so they can all be finished at once. Activities
 * register through addActivity. exit and exitAll both go through finishAll, which finishes every
 * registered Activity and empties the list.
 */
package www.haimeng.com.greedyghost.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登记打开的界面，以便一次性关闭。
 */
public class SysApplication {

    private static SysApplication instance;

    private final List<Activity> activityList = new ArrayList<>();

    private SysApplication() {
    }

    /**
     * Creates the single instance on first use. It is synchronized so two threads calling it for
     * the first time cannot create two registries.
     */
    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    /**
     * 重复登记同一个界面时忽略
     */
    public void addActivity(Activity activity) {
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭并忘掉所有已登记的界面，不结束进程 (MainActivity 随后会重新登记自己)
     */
    public void exit() {
        finishAll();
    }

    /**
     * 退出登录：关闭所有已登记的界面，包括 MainActivity
     */
    public void exitAll() {
        finishAll();
    }

    /**
     * Works on a copy and clears the list before finishing, so changes to the list made during the
     * loop cannot disturb the iteration. Activities that are already finishing are skipped rather
     * than finished a second time.
     */
    private void finishAll() {
        List<Activity> list = new ArrayList<>(activityList);
        activityList.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
