/*
 * Tints the status bar area of a window by placing a plain View at the top of the DecorView. The
 * constructor builds that View and adds it hidden. setStatusBarTintEnabled shows or hides it, and
 * setStatusBarTintResource sets its background. Below SDK 19 nothing is created, and both setters
 * do nothing.
 */
package www.haimeng.com.greedyghost.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * 半透明状态栏的着色：在 SDK >= 19 上往 DecorView 里加一个状态栏高度的纯色 View。
 */
public class SystemBarTintManager {

    /**
     * True on SDK 19 and above. Each setter checks it before touching statusBarTintView, which
     * otherwise stays null.
     */
    private final boolean supported;

    private View statusBarTintView;


    public SystemBarTintManager(Activity activity) {
        supported = Build.VERSION.SDK_INT >= 19;
        if (supported) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            statusBarTintView = new View(activity);
            // On SDK 20 and above the height starts at 0 and the insets listener below fills it
            // in. On SDK 19 it is fixed at construction from getStatusBarHeight.
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= 20 ? 0 : getStatusBarHeight(activity.getResources()));
            params.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(params);
            if (Build.VERSION.SDK_INT >= 20) {
                // 高度取系统给出的状态栏区域，内容 (fitsSystemWindows) 正好留出这一块
                statusBarTintView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        params.height = insets.getSystemWindowInsetTop();
                        v.setLayoutParams(params);
                        return insets;
                    }
                });
            }
            // Starts hidden, so adding the View changes nothing on screen until
            // setStatusBarTintEnabled(true) is called.
            statusBarTintView.setVisibility(View.GONE);
            decorView.addView(statusBarTintView);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (supported) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (supported) {
            statusBarTintView.setBackgroundResource(res);
        }
    }

    /**
     * Reads the platform status_bar_height dimension. If it is not found, falls back to 24dp
     * rounded to pixels, e.g. density 3.0 gives (int)(72 + 0.5) = 72 px.
     */
    private static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        return (int) (24 * res.getDisplayMetrics().density + 0.5f);
    }
}
