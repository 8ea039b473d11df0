package www.haimeng.com.greedyghost.ui.publish;

import android.os.Bundle;
import android.util.Log;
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
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;
import www.haimeng.com.greedyghost.utils.widget.AlertDialog;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener{
    private ImageView image_back;
    private TextView text_title;
    private VideoView videoView;

    private int type = 0;
    private String path= "";

    private AutoLinearLayout linear_bottom;
    private AutoRelativeLayout relative_layout;
    private TextView text_over_cache;
    private TextView text_get_ok;
    private String types = "video";
    private AutoLinearLayout layout_video;

    private int picHeight = 0;//控件高度
    private int picWidth = 0;//控件宽度
    private int bottom_height = 0;//底部高度
    private int width = 0;


    private ImageView imageView;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getData();
        initView();
        // types comes straight from the intent, so any value other than "video" turns the screen
        // into a photo preview of the same path.
        if (types.equals("video")){
            text_title.setText(getResources().getString(R.string.video_pre));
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
        // path, type and types come from the "path", "type" and "types" extras; only type has a
        // default (0).
        path = getIntent().getStringExtra("path");
        type = getIntent().getIntExtra("type",0);
        types = getIntent().getStringExtra("types");
        Log.d("XXDDXXDD00--->", path);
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


        // Must follow the findViewById calls, since the method sizes layout_video, videoView and
        // imageView.
        initVideoLayouParams();

        // Type 0 is the keep-or-discard flow and shows the bar with text_get_ok and
        // text_over_cache; other types hide it.
        if (type == 0){
            linear_bottom.setVisibility(View.VISIBLE);
        }else{
            linear_bottom.setVisibility(View.GONE);
        }

    }

    //初始化参数
    private void initVideoLayouParams() {
        width = UnitTransformUtil.screenWidth(this);
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        relative_layout.measure(w,h);
        picHeight = relative_layout.getMeasuredHeight();
        picWidth = relative_layout.getMeasuredWidth();
        relative_layout.setBackgroundColor(getResources().getColor(R.color.videoCache));
        // Header height scaled by 140/88 with truncating integer division, e.g. 88 becomes 140 and
        // 100 becomes 159.
        bottom_height = (picHeight * 140) / 88;



        if (types.equals("video")){//视频
            // imageView becomes a square of screen width in both branches. Only the container and
            // the VideoView differ: full screen height for video, a width-sided square for images.
            AutoLinearLayout.LayoutParams params =  (AutoLinearLayout.LayoutParams) imageView.getLayoutParams();
            params.height =  width;
            params.width = width;
            imageView.setLayoutParams(params);

            AutoRelativeLayout.LayoutParams params1 = (AutoRelativeLayout.LayoutParams) layout_video.getLayoutParams();
            params1.height = UnitTransformUtil.screenHeight(this);
            params1.width = width;
            layout_video.setLayoutParams(params1);

            AutoLinearLayout.LayoutParams par = (AutoLinearLayout.LayoutParams)videoView.getLayoutParams();//videoView
            par.height = UnitTransformUtil.screenHeight(this);
            par.width = width;
            videoView.setLayoutParams(par);
        }else{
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                // With type 0, leaving through the back button needs confirmation in cache();
                // other types close at once.
                if (type == 0){
                    cache();
                }else{
                    finish();
                }
                break;
            case R.id.text_get_ok:
                // Stores the path with a "|video" suffix in shared preferences, then opens the
                // publish screen and closes this one.
                SharedPreferenceUtils.savePicOrVideoPath(this,path+"|video");
                IntentToActivity.intentToPublishActivity(VideoPlayerActivity.this);
                finish();
                break;
            // Discarding here finishes without a result code, unlike the small-video player, which
            // sends H_246.
            case R.id.text_over_cache:
                finish();
                break;
        }
    }



    /**
     * 弹框提示
     */
    private void cache() {
        // The dialog cannot be cancelled, so the user must pick. 不使用 finishes with no result set,
        // and 使用 stores path+"|video" and opens the publish screen before finishing.
        new AlertDialog(this).builder().setTitle("不使用该视频吗？").setMsg("")
                .setCancelable(false)
                .setNegativeButton("不使用", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setPositiveButton("使用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceUtils.savePicOrVideoPath(VideoPlayerActivity.this,path+"|video");
                IntentToActivity.intentToPublishActivity(VideoPlayerActivity.this);
                finish();
            }
        }).show();

    }

    /**
     * Adds nothing beyond the superclass call; playback is started once in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
