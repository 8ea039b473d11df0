package www.haimeng.com.greedyghost.ui.publish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mabeijianxi.camera.VCamera;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;

/**
 * 选择本地视频，然后打开视频预览（可选择使用）
 */
public class VideoAndPicActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_PICK_VIDEO = 101;

    private ImageView image_back;
    private TextView text_choose_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_and_pic);
        image_back = (ImageView) findViewById(R.id.image_back);
        text_choose_video = (TextView) findViewById(R.id.text_choose_video);
        image_back.setOnClickListener(this);
        text_choose_video.setOnClickListener(this);
        if (savedInstanceState == null) {
            pickVideo();
        }
    }

    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_choose_video:
                pickVideo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                String path = toLocalPath(data.getData());
                if (path == null) {
                    ShowToastUtils.showToast(this, "无法读取该视频");
                    return;
                }
                IntentToActivity.intentToPlayView(this, path, 0, "video");
            }
            finish();
        }
    }

    /*
    * file:// 直接用路径；content:// 复制到视频缓存目录
    * */
    private String toLocalPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.exists() ? file.getAbsolutePath() : null;
        }
        File dir;
        if (VCamera.getVideoCachePath() != null) {
            dir = new File(VCamera.getVideoCachePath());
        } else {
            dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        }
        dir.mkdirs();
        File out = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            out.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
