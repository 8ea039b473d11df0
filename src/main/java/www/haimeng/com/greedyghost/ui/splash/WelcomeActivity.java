/*
 * Shows the splash screen with the last saved ad image, if there is one. It starts a request whose
 * result goes to JsonSameModel.runApp and posts toMain to open the main screen after DELAY_TIME.
 * The switch is driven by the timer, so it happens whether or not the request finishes or
 * succeeds.
 */
package www.haimeng.com.greedyghost.ui.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

import www.haimeng.com.greedyghost.Api.Api;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;

/**
 * 启动页：显示上次保存的启动广告，请求新的广告地址 (下次启动时显示)，约 2 秒后进入主界面。
 */
public class WelcomeActivity extends Activity implements HttpUtilsManager.OnResultClickListener {

    /**
     * 启动页停留时间
     */
    private static final int DELAY_TIME = 2000;

    private ImageView image_welcome_ad;

    private HttpUtilsManager httpUtilsManager;

    private final Handler handler = new Handler();

    private final Runnable toMain = new Runnable() {
        @Override
        public void run() {
            // If the user has already left the splash screen, the main screen is not opened.
            if (!isFinishing()) {
                IntentToActivity.intentToMain(WelcomeActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        image_welcome_ad = (ImageView) findViewById(R.id.image_welcome_ad);

        String adUrl = SharedPreferenceUtils.getSplashAdv(this);
        if (!TextUtils.isEmpty(adUrl)) {
            // Placeholder 0 means no placeholder drawable is shown while loading. An empty stored
            // address skips loading entirely.
            ImageLoader.getInstance().displayImage(adUrl, image_welcome_ad, SetDisplayImageOptions.getDisplayImageOptions(0));
        }

        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);
        httpUtilsManager.getFileKeyValuePairAsync(false, 0, this, Api.HTTP_HEADER + Api.RUN_APP);

        handler.postDelayed(toMain, DELAY_TIME);
    }

    @Override
    public void onItemResultClick(int type, boolean isSuccess, String result) {
        // Failed requests are dropped, JSON errors are only logged, and the type argument is
        // ignored.
        if (isSuccess) {
            try {
                JsonSameModel.runApp(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending switch so that a splash screen destroyed early does not open the
        // main screen later.
        handler.removeCallbacks(toMain);
        super.onDestroy();
    }
}
