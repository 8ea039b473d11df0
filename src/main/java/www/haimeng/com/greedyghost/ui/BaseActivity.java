/*
 * Tints the status bar on SDK 19 and later and pushes each screen's root layout below it, so
 * subclasses only need to call setContentView.
 */
package www.haimeng.com.greedyghost.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.utils.SystemBarTintManager;

/**
 * 普通界面的基类：与 MainActivity / DetailsActivity / BigPictureActivity 手写的一样，
 * 在 SDK >= 19 上打开半透明状态栏并用 zfb331f 着色。
 * 不声明 getActivity() (PublishActivity 为 CropperHandler 自己实现它)，也不登记到 SysApplication。
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT (API 19), the same level named in the
        // TargetApi on setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.zfb331f);
        }
    }

    /**
     * 内容留在着色的状态栏下方，如 MainActivity 等的根布局 fitsSystemWindows
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // android.R.id.content is the frame that holds the inflated layout. Its first child is the
        // activity's root view, or null before any content has been set.
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (root != null) {
            // Makes the root pad itself by the status bar inset; without this, the top of the
            // layout would draw under the translucent bar.
            root.setFitsSystemWindows(true);
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // The OR sets only this bit and keeps the other window flags; the else branch clears
            // only this bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The flags are changed on the window's params object, and setAttributes is the call that
        // makes the window apply them.
        win.setAttributes(winParams);
    }
}
