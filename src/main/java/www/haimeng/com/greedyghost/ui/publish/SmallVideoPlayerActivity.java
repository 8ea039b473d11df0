/*
 * Previews a local video picked for publishing and lets the user keep it or reject it. getData
 * reads the path and a mode flag, and resets types to "video", so onCreate and
 * initVideoLayouParams both take their video branch. With type 0, the bottom keep/reject bar is
 * shown, and both the back button and the back key open a confirmation dialog; any other type
 * simply finishes. Keeping stores path+"|video" in shared preferences and opens the publish
 * screen. Rejecting returns result code H_246 to the caller.
 */
package www.haimeng.com.greedyghost.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.autolayout.AutoLinearLayout;
import www.haimeng.com.greedyghost.autolayout.AutoRelativeLayout;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;
import www.haimeng.com.greedyghost.utils.widget.AlertDialog;

public class SmallVideoPlayerActivity extends BaseActivity implements View.OnClickListener{
    private ImageView image_back;
    private TextView text_title;
    private VideoView videoView;

    /**
     * Read from the "type" extra, default 0. Only 0 shows linear_bottom and routes back through
     * cache(); every other value hides the bar and back just finishes.
     */
    private int type = 0;
    private String path= "";

    private AutoLinearLayout linear_bottom;
    private AutoRelativeLayout relative_layout;
    private TextView text_over_cache;
    private TextView text_get_ok;
    /**
     * Chooses between the video branch and the image branch in onCreate and initVideoLayouParams.
     */
    private String types = "video";
    private AutoLinearLayout layout_video;

    private int picHeight = 0;//控件高度
    private int picWidth = 0;//控件宽度
    private int bottom_height = 0;//底部高度
    /**
     * Screen width in pixels, set in initVideoLayouParams and used as the width of the preview
     * views.
     */
    private int width = 0;


    private ImageView imageView;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video_player);
        getData();
        if (isFinishing()) return;
        initView();
        if (types.equals("video")){
            text_title.setText(getResources().getString(R.string.video_pre));
            // The path is non-empty here: getData calls finish when it is empty, and onCreate
            // then stops.
            videoView.setVideoPath(path);//url为视频路径
            //绑定控制器
            videoView.setMediaController(new MediaController(this));
            videoView.requestFocus();
            videoView.start();
        }else{
            options = SetDisplayImageOptions.getUnCacheDisplayImageOptions(R.drawable.blank_img_bg);
            videoView.setVisibility(View.GONE);
            text_title.setText("照片预览");
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://"+path,imageView,options);
        }


    }


    private void getData() {
        path = getIntent().getStringExtra("video_uri");
        type = getIntent().getIntExtra("type",0);
        // Because types is set to "video" just above, the empty-path check below runs on every
        // launch.
        types = "video";

        if (types.equals("video")){
            if (TextUtils.isEmpty(path)){
                ShowToastUtils.showToast(this,"视频路径出错，无法播放");
                // finish only schedules the close; onCreate sees isFinishing and returns before
                // initView and setVideoPath.
                finish();
            }
        }

    }

    private void initView() {
        relative_layout = (AutoRelativeLayout) findViewById(R.id.relative_layout);
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setTextColor(getResources().getColor(R.color.white));

        videoView = (VideoView) findViewById(R.id.videoView);//videoview
        image_back.setImageResource(R.drawable.btn_back);
        image_back.setOnClickListener(this);


        layout_video = (AutoLinearLayout) findViewById(R.id.layout_video);//视频播放区域

        text_get_ok = (TextView) findViewById(R.id.text_get_ok);//底部内容
        text_over_cache = (TextView) findViewById(R.id.text_over_cache);
        text_get_ok.setOnClickListener(this);
        text_over_cache.setOnClickListener(this);

        linear_bottom = (AutoLinearLayout) findViewById(R.id.linear_bottom);//底部

        imageView = (ImageView) findViewById(R.id.imageView);//imageview


        // Must run after the findViewById calls above, because it reads relative_layout,
        // layout_video, videoView and imageView.
        initVideoLayouParams();

        if (type == 0){
            linear_bottom.setVisibility(View.VISIBLE);
        }else{
            linear_bottom.setVisibility(View.GONE);
        }

    }

    //初始化参数
    private void initVideoLayouParams() {
        width = UnitTransformUtil.screenWidth(this);
        // onCreate runs before any layout pass, so the header is measured by hand. Measuring with
        // UNSPECIFIED specs of size 0 lets it take its own desired size before its height and
        // width are read.
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        relative_layout.measure(w,h);
        picHeight = relative_layout.getMeasuredHeight();
        picWidth = relative_layout.getMeasuredWidth();
        relative_layout.setBackgroundColor(getResources().getColor(R.color.videoCache));
        // Scales the header height by 140/88 with integer division, which truncates: 88 gives 140
        // and 100 gives 159.
        bottom_height = (picHeight * 140) / 88;



        if (types.equals("video")){//视频
            // Video branch: the container and the VideoView both fill the full screen width and
            // the full screen height.
            AutoRelativeLayout.LayoutParams params =  (AutoRelativeLayout.LayoutParams) layout_video.getLayoutParams();
            params.height = UnitTransformUtil.screenHeight(this);
            params.width  = width;
            layout_video.setLayoutParams(params);

            AutoLinearLayout.LayoutParams par = (AutoLinearLayout.LayoutParams)videoView.getLayoutParams();//videoView
            par.height = UnitTransformUtil.screenHeight(this);
            par.width = width;
            videoView.setLayoutParams(par);
        }else{
            // Image branch: the image, its container and the VideoView become squares whose side
            // is the screen width.
            AutoLinearLayout.LayoutParams params =  (AutoLinearLayout.LayoutParams) imageView.getLayoutParams();
            params.height =  width;
            params.width = width;
            imageView.setLayoutParams(params);

            AutoRelativeLayout.LayoutParams params1 = (AutoRelativeLayout.LayoutParams) layout_video.getLayoutParams();
            params1.height = width;
            params1.width = width;
            layout_video.setLayoutParams(params1);

            AutoLinearLayout.LayoutParams par = (AutoLinearLayout.LayoutParams)videoView.getLayoutParams();//videoView
            par.height = width;
            par.width = width;
            videoView.setLayoutParams(par);
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the default back handling never closes the activity
        // directly; any other key goes to the superclass.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (type == 0){
                cache();
            }else{
                finish();
            }
        }else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                if (type == 0){
                    cache();
                }else{
                    finish();
                }
                break;
            case R.id.text_get_ok:
                // The path gets a "|video" suffix before it is stored and the publish screen
                // opens; the dialog's 使用 button does the same.
                SharedPreferenceUtils.savePicOrVideoPath(this,path+"|video");
                IntentToActivity.intentToPublishActivity(SmallVideoPlayerActivity.this);
                finish();
                break;
            case R.id.text_over_cache://不使用
                Intent intent = new Intent();
                // Result code H_246 tells the caller the video was rejected. A normal finish without
                // it would look like a cancel.
                setResult(Constant.H_246,intent);
                finish();
                break;
        }
    }



    /**
     * 弹框提示
     */
    private void cache() {
        // The dialog cannot be cancelled, so the user must choose. 不使用 returns H_246 like
        // text_over_cache, and 使用 saves the path and opens publishing like text_get_ok.
        new AlertDialog(this).builder().setTitle("不使用该视频吗？").setMsg("")
                .setCancelable(false)
                .setNegativeButton("不使用", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        setResult(Constant.H_246,intent);
                        finish();
                    }
                }).setPositiveButton("使用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceUtils.savePicOrVideoPath(SmallVideoPlayerActivity.this,path+"|video");
                IntentToActivity.intentToPublishActivity(SmallVideoPlayerActivity.this);
                finish();
            }
        }).show();
    }


}
