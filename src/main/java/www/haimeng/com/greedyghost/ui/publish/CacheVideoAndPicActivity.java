/*
 * Records a short video with a start/stop button and a running mm:ss timer, then opens a preview
 * activity named by the caller. goSmallVideoRecorder packs the target class name and recorder
 * config into the Intent. getData reads them with defaults and builds the MediaRecorder before
 * initView wires up the views. A Handler ticker updates the time once a second and stops at the
 * configured maximum. The preview's result decides what happens next: the not-use code deletes the
 * file and stays here, and any other result closes this page.
 */
package www.haimeng.com.greedyghost.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import mabeijianxi.camera.MediaRecorder;
import mabeijianxi.camera.VCamera;
import mabeijianxi.camera.model.MediaRecorderConfig;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;

/**
 * 拍摄短视频：录制结束后打开预览页（SmallVideoPlayerActivity），预览页选“不使用”时回到录制。
 */
public class CacheVideoAndPicActivity extends BaseActivity implements View.OnClickListener {
    public static final String OVER_ACTIVITY_NAME = "over_activity_name";
    public static final String MEDIA_RECORDER_CONFIG = "media_recorder_config";
    /**
     * Request code that onActivityResult checks to recognise the preview's answer.
     */
    private static final int REQUEST_PLAY = 100;
    /**
     * 预览页“不使用”的结果码
     */
    private static final int RESULT_NOT_USE = Constant.H_246;

    private ImageView image_back;
    private TextView text_record;
    private TextView text_record_time;

    private String overActivityName;
    private MediaRecorderConfig config;
    private MediaRecorder mediaRecorder;
    private String videoPath;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so ticker
     * runs on the UI thread and may update views.
     */
    private Handler handler = new Handler();
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Once recording has stopped, the runnable does not repost itself, which ends the
            // loop.
            if (mediaRecorder.isRecording()) {
                long duration = mediaRecorder.getDuration();
                showTime(duration);
                // Example: with a maximum of 10000 ms, the first tick that reads 10000 ms or more
                // stops recording and opens the preview. Because ticks come once a second, the
                // stop can land up to about a second after the maximum.
                if (duration >= config.getRecordTimeMax()) {
                    stopRecord();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * 打开录制页
     *
     * @param overGoActivityName 录制结束后打开的Activity的类名
     */
    public static void goSmallVideoRecorder(Activity activity, String overGoActivityName, MediaRecorderConfig config) {
        Intent intent = new Intent(activity, CacheVideoAndPicActivity.class);
        intent.putExtra(OVER_ACTIVITY_NAME, overGoActivityName);
        intent.putExtra(MEDIA_RECORDER_CONFIG, config);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_video_and_pic);
        getData();
        initView();
    }

    private void getData() {
        overActivityName = getIntent().getStringExtra(OVER_ACTIVITY_NAME);
        // A missing or empty class name falls back to SmallVideoPlayerActivity.
        if (TextUtils.isEmpty(overActivityName)) {
            overActivityName = SmallVideoPlayerActivity.class.getName();
        }
        config = (MediaRecorderConfig) getIntent().getSerializableExtra(MEDIA_RECORDER_CONFIG);
        // A missing config gets the builder's defaults, so the later reads of the minimum and
        // maximum never hit null.
        if (config == null) {
            config = new MediaRecorderConfig.Buidler().build();
        }
        // When VCamera has no cache path yet, PublishActivity.initSmallVideo is called before the
        // recorder is constructed below.
        if (VCamera.getVideoCachePath() == null) {
            PublishActivity.initSmallVideo(this);
        }
        mediaRecorder = new MediaRecorder(config);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        text_record = (TextView) findViewById(R.id.text_record);
        text_record_time = (TextView) findViewById(R.id.text_record_time);
        image_back.setOnClickListener(this);
        text_record.setOnClickListener(this);
        // Shows 00:00 before any recording. It needs text_record_time, so it must follow the
        // findViewById calls.
        showTime(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // Back discards any ongoing recording before leaving.
                cancelRecord();
                finish();
                break;
            case R.id.text_record:
                if (mediaRecorder.isRecording()) {
                    // Pressing stop too early only shows a toast; recording continues and the
                    // ticker keeps running.
                    if (mediaRecorder.getDuration() < config.getRecordTimeMin()) {
                        ShowToastUtils.showToast(this, "录制时间太短，请继续录制");
                    } else {
                        stopRecord();
                    }
                } else {
                    startRecord();
                }
                break;
        }
    }

    private void startRecord() {
        mediaRecorder.start();
        text_record.setText("停止");
        showTime(0);
        // The first tick comes after one second, so the display counts 00:00, 00:01 and so on.
        handler.postDelayed(ticker, 1000);
    }

    /*
    * 结束录制，打开预览页
    * */
    private void stopRecord() {
        // Removed first so that a pending tick cannot call stopRecord a second time.
        handler.removeCallbacks(ticker);
        text_record.setText("录制");
        try {
            videoPath = mediaRecorder.stop();
        } catch (IOException e) {
            e.printStackTrace();
            ShowToastUtils.showToast(this, "视频保存失败");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(this, overActivityName);
        // Passes the saved path under "video_uri" and the int "type" as 0 to the preview.
        intent.putExtra("video_uri", videoPath);
        intent.putExtra("type", 0);
        startActivityForResult(intent, REQUEST_PLAY);
    }

    private void cancelRecord() {
        // Only an active recording is cancelled; otherwise just the ticker, button text and timer
        // are reset.
        if (mediaRecorder.isRecording()) {
            mediaRecorder.cancel();
        }
        handler.removeCallbacks(ticker);
        text_record.setText("录制");
        showTime(0);
    }

    private void showTime(long millis) {
        long seconds = millis / 1000;
        // Example: 75400 ms gives 75 s, which shows as "01:15". Minutes are not capped, so 3600 s
        // shows as "60:00".
        text_record_time.setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLAY) {
            // Only this exact code keeps the user here. RESULT_CANCELED, from pressing back in the
            // preview, goes to the else branch and also finishes this page.
            if (resultCode == RESULT_NOT_USE) {
                // 不使用：删除这段视频，继续录制
                if (videoPath != null) {
                    // The result of delete is ignored, and videoPath is set to null either way so
                    // a later result cannot target the same file.
                    new File(videoPath).delete();
                    videoPath = null;
                }
                showTime(0);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen, including when the preview opens, cancels any recording still
        // running and resets the timer.
        cancelRecord();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending tick so it cannot run against a destroyed activity.
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }
}
