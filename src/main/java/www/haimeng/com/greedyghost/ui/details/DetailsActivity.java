/*
 * Shows one community post, identified by the id passed in the launching intent, and handles the
 * interactions on it: following the author, liking the post, voting it up or down, liking
 * comments, posting comments and sharing to WeChat. Every server call goes through one
 * HttpUtilsManager, tagged with a request code from ZERO to FIVE, and every reply comes back to
 * onItemResultClick. That method either reparses the whole post through getDetails(String) or
 * patches local state and calls freeButton. Buttons are made unclickable while their request is in
 * flight and become clickable again on the reload or in freeButton. The flags isFocus, isZan,
 * isUpZan and isDownZan are refreshed from each reply and decide which value the next click sends.
 */
package www.haimeng.com.greedyghost.ui.details;

import www.haimeng.com.greedyghost.Api.Api;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.VideoEvents;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.Api.CommunityPostMap;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.adapter.DiscussContentAdapter;
import www.haimeng.com.greedyghost.autolayout.AutoLinearLayout;
import www.haimeng.com.greedyghost.autolayout.AutoRelativeLayout;
import www.haimeng.com.greedyghost.emoji.KJEmojiFragment;
import www.haimeng.com.greedyghost.emoji.OnSendClickListener;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.DiscussContent;
import www.haimeng.com.greedyghost.model.Pic;
import www.haimeng.com.greedyghost.utils.KeyCodeUtils;
import www.haimeng.com.greedyghost.utils.LoginHelper;
import www.haimeng.com.greedyghost.utils.NetConnectedUtils;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.SystemBarTintManager;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;
import www.haimeng.com.greedyghost.utils.localpicture.UpLoadPhoto;
import www.haimeng.com.greedyghost.utils.widget.AlertDialog;
import www.haimeng.com.greedyghost.widget.MyListView;
import www.haimeng.com.greedyghost.widget.MyScrollPositionScrollView;
import www.haimeng.com.greedyghost.widget.RoundImageView;

public class DetailsActivity extends FragmentActivity implements View.OnClickListener, HttpUtilsManager.OnResultClickListener,
        MyScrollPositionScrollView.OnScrollListener, OnSendClickListener, SharePopUpWindow.OnShareContent {

    private ImageView image_back;
    private TextView text_title;
    private ImageView image_level;
    private RoundImageView image_publish_man_icon;
    private TextView text_publish_man_name;
    private TextView text_publish_time;
    private TextView text_publish_times;
    private ImageView image_focus;
    private RelativeLayout relative_layout;
    private ImageView image_share;
    private TextView text_share;
    private ImageView image_zan;
    private TextView text_zan_number;
    private ImageView image_show;
    private ImageView image_bo_fang;
    private TextView text_i_want_to_say_content;
    private AutoLinearLayout linear_good_zan;
    private TextView text_good_zan_number;
    private ImageView image_good_zan;
    private AutoLinearLayout linear_bad_zan;
    private TextView text_bad_zan_number;
    private ImageView image_bad_zan;
    private TextView text_title_name;
    private TextView text_look_all_text;
    private TextView text_details_content;
    private TextView text_sou_qi;
    private MyListView discuss_list;
    /**
     * Comment rows shown by discussContentAdapter; each reload clears and refills this same list
     * instance, so the adapter keeps pointing at it.
     */
    private List<DiscussContent> discussContentList = new ArrayList<>();
    private DiscussContentAdapter discussContentAdapter;
    private JCVideoPlayer videoController;
    private AutoLinearLayout layout_header;
    private MyScrollPositionScrollView scrollView;
    private FrameLayout relativeLaout_bottom;
    private AutoRelativeLayout relative_user_info;
    private AutoRelativeLayout relative_share;
    private AutoLinearLayout linear_details;
    private AutoRelativeLayout relative_show;
    /**
     * Screen width in pixels, set in init; operateNetView uses it to make the media area a width ×
     * width square.
     */
    private int width = 0;
    /**
     * Whether the viewer follows the author, as of the last reply; the follow click sends "-1"
     * when true and "1" when false.
     */
    private boolean isFocus = false;
    private boolean isZan = false;
    /**
     * Up and down vote state from the last reply; while one is true the other vote button ignores
     * clicks, so a vote must be withdrawn before the opposite one is cast.
     */
    private boolean isUpZan = false;
    private boolean isDownZan = false;
    private boolean isFull = false;
    /**
     * True until the first successful detail parse; only that parse sets up the video player,
     * fills the play count and scrolls to the top.
     */
    private boolean firstIn = false;
    private DisplayImageOptions options;
    private DisplayImageOptions userOptions;
    /**
     * When the reply's Tags is empty the up/down vote panel is shown and filled; otherwise the
     * panel is hidden.
     */
    private String tags = "";
    /**
     * Author's user id from the last reply; used for the profile jump, the follow request and the
     * like request.
     */
    private int userId = 0;
    /**
     * Set after a comment is accepted so that the following reload scrolls to the bottom, where
     * the new comment is listed.
     */
    private boolean isPingLun = false;
    /**
     * Row index of the comment whose like request is in flight; the FIVE reply and freeButton act
     * on this row.
     */
    private int zanPosition = 0;
    private KJEmojiFragment emojiFragment;
    private AutoLinearLayout linear_show_hidden_content;
    private String videoUrl = "";
    /**
     * Cover image URL from the reply; it is shown in image_show and downloaded again as the share
     * thumbnail.
     */
    private String fenmian;
    private HttpUtilsManager httpUtilsManager;
    /**
     * Post id read from the intent extra "id", defaulting to 0; it goes into every request made
     * here.
     */
    private int code;
    private RelativeLayout relative_publish_man_icon;
    private LinearLayout linear_pic;
    /**
     * Post type from the reply; only the value "video" enables the player and the play button.
     */
    private String Type = "";
    private String ShareUrl = "";
    private IWXAPI iwxapi;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Side length in pixels of the square share thumbnail.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * ZERO to FIVE tag requests and come back as the type in onItemResultClick: 0 detail load, 1
     * follow, 2 comment, 3 post like, 4 up/down vote, 5 comment like.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    private int scroll = 0; //全局变量滑动Y轴回到该点
    private AutoRelativeLayout relative_time;
    private SharePopUpWindow sharePopUpWindow;
    private AutoLinearLayout linear_zan;
    View view;
    private int scrolllY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the layout must exist before the fragment is added and views
        // are looked up, code must be read before any request is made, and init sets width and the
        // HTTP manager that later steps use.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status bar flag and the tint only exist from KitKat on, so older devices
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.zfb331f);
        }
        setContentView(R.layout.activity_details);
        getData();
        init();
        initView();
        operateView();
        operateNetView();
        getListDetails();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // ORing in the bit keeps every other window flag; clearing uses the bit's complement
            // for the same reason.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * First detail request, sent with "2" as the last argument; getDetails() sends "1" instead,
     * and both replies are tagged ZERO and parsed the same way.
     */
    private void getListDetails() {

        httpUtilsManager.postFileKeyValuePairAsync(false, ZERO, this, CommunityPostMap
                        .details("" + code, "" + SharedPreferenceUtils.getUid(this), "2"), Api.HTTP_HEADER + Api.DETAILS
                , null, null, null, null);
    }

    /**
     * Reloads the post after a follow, like, vote or comment is accepted, so the screen shows the
     * server's counts and flags.
     */
    private void getDetails() {
        httpUtilsManager.postFileKeyValuePairAsync(false, ZERO, this, CommunityPostMap
                        .details("" + code, "" + SharedPreferenceUtils.getUid(this), "1"), Api.HTTP_HEADER + Api.DETAILS
                , null, null, null, null);
    }

    /**
     * 从其他的地方传过来的id
     */
    private void getData() {
        code = getIntent().getIntExtra("id", 0);
    }

    /**
     * 最基本的配置
     */
    private void init() {
        // The emoji input fragment is placed in the bottom frame, and onClickSendButton receives
        // its send events.
        emojiFragment = new KJEmojiFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.relativeLaout_bottom, emojiFragment).commit();
        // Registered here and unregistered in onDestroy; onEventMainThread then receives the
        // player's events.
        EventBus.getDefault().register(this);
        firstIn = true;
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);
        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.pictures_no);
        userOptions = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.header);
        width = UnitTransformUtil.screenWidth(this);
        // The WeChat API object is created and registered once; shareToWeiXin sends its requests
        // through it.
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        iwxapi.registerApp(APP_ID);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        image_level = (ImageView) findViewById(R.id.image_level);
        image_publish_man_icon = (RoundImageView) findViewById(R.id.image_publish_man_icon);
        text_publish_man_name = (TextView) findViewById(R.id.text_publish_man_name);
        text_publish_time = (TextView) findViewById(R.id.text_publish_time);
        text_publish_times = (TextView) findViewById(R.id.text_publish_times);
        image_focus = (ImageView) findViewById(R.id.image_focus);
        relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
        image_share = (ImageView) findViewById(R.id.image_share);
        text_share = (TextView) findViewById(R.id.text_share);
        image_zan = (ImageView) findViewById(R.id.image_zan);
        text_zan_number = (TextView) findViewById(R.id.text_zan_number);
        image_show = (ImageView) findViewById(R.id.image_show);
        image_bo_fang = (ImageView) findViewById(R.id.image_bo_fang);
        text_i_want_to_say_content = (TextView) findViewById(R.id.text_i_want_to_say_content);
        linear_good_zan = (AutoLinearLayout) findViewById(R.id.linear_good_zan);
        text_good_zan_number = (TextView) findViewById(R.id.text_good_zan_number);
        image_good_zan = (ImageView) findViewById(R.id.image_good_zan);
        linear_bad_zan = (AutoLinearLayout) findViewById(R.id.linear_bad_zan);
        text_bad_zan_number = (TextView) findViewById(R.id.text_bad_zan_number);
        image_bad_zan = (ImageView) findViewById(R.id.image_bad_zan);
        text_title_name = (TextView) findViewById(R.id.text_title_name);
        text_look_all_text = (TextView) findViewById(R.id.text_look_all_text);
        linear_show_hidden_content = (AutoLinearLayout) findViewById(R.id.linear_show_hidden_content);
        text_details_content = (TextView) findViewById(R.id.text_details_content);
        text_sou_qi = (TextView) findViewById(R.id.text_sou_qi);
        discuss_list = (MyListView) findViewById(R.id.discuss_list);
        videoController = (JCVideoPlayer) findViewById(R.id.videocontroller1);
        layout_header = (AutoLinearLayout) findViewById(R.id.layout_header);
        relativeLaout_bottom = (FrameLayout) findViewById(R.id.relativeLaout_bottom);
        relative_user_info = (AutoRelativeLayout) findViewById(R.id.relative_user_info);
        relative_share = (AutoRelativeLayout) findViewById(R.id.relative_share);
        linear_details = (AutoLinearLayout) findViewById(R.id.linear_details);
        relative_show = (AutoRelativeLayout) findViewById(R.id.relative_show);
        scrollView = (MyScrollPositionScrollView) findViewById(R.id.scrollView);
        linear_pic = (LinearLayout) findViewById(R.id.linear_pic);
        relative_publish_man_icon = (RelativeLayout) findViewById(R.id.relative_publish_man_icon);
        linear_zan = (AutoLinearLayout) findViewById(R.id.linear_zan);
    }

    /**
     * 操作view
     */
    private void operateView() {
        scrollView.setOnScrollListener(this);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs KeyCodeUtils.cancleKeyCode on every touch of the scroll view; returning
                // false lets the scroll view handle the touch as usual.
                KeyCodeUtils.cancleKeyCode(DetailsActivity.this);
                return false;
            }
        });
        linear_zan.setClickable(true);
        linear_zan.setOnClickListener(this);
        relative_publish_man_icon.setClickable(true);
        relative_publish_man_icon.setOnClickListener(this);
        // The bottom bar and the content stay hidden until the first successful detail parse makes
        // them visible, so a failed or refused load leaves the page empty.
        relativeLaout_bottom.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        image_back.setImageResource(R.drawable.btn_back);
        image_back.setVisibility(View.VISIBLE);
        image_back.setOnClickListener(this);
        text_title.setText(getResources().getString(R.string.details));
    }

    /**
     * 操作网络view
     */
    private void operateNetView() {
        // Container, cover image and video player are all forced to a width × width square, e.g.
        // 1080 × 1080 on a 1080 px wide screen; the same params object is set on both image_show
        // and the player.
        AutoLinearLayout.LayoutParams p = (AutoLinearLayout.LayoutParams) relative_layout.getLayoutParams();
        p.height = width;
        p.width = width;
        relative_layout.setLayoutParams(p);
        AutoRelativeLayout.LayoutParams params = (AutoRelativeLayout.LayoutParams) image_show.getLayoutParams();
        params.height = width;
        params.width = width;
        image_show.setLayoutParams(params);
        videoController.setLayoutParams(params);
        image_show.setOnClickListener(this);
        image_bo_fang.setOnClickListener(this);
        image_focus.setOnClickListener(this);
        image_share.setOnClickListener(this);
        text_share.setOnClickListener(this);
        linear_good_zan.setOnClickListener(this);
        linear_bad_zan.setOnClickListener(this);
        text_look_all_text.setOnClickListener(this);
        text_sou_qi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转到个人界面
            case R.id.relative_publish_man_icon:
                IntentToActivity.intentToOtherPersonalInfoActivity(this, "" + userId);
                break;
            case R.id.image_focus:
                if (LoginHelper.isLogin(this)) {
                    // Each action copies the last scroll position from onScroll into scrolllY
                    // before its request goes out.
                    scrolllY = scroll;
                    String flag = "";
                    if (isFocus) {
                        flag = "-1";
                    } else {
                        flag = "1";
                    }
                    // Further follow clicks are blocked until the reply: a reload sets the icon
                    // clickable again, and a refused or failed reply frees it through freeButton.
                    image_focus.setClickable(false);
                    httpUtilsManager.postFileKeyValuePairAsync(false, ONE, this, CommunityPostMap
                                    .friend("" + userId, "" + SharedPreferenceUtils.getUid(this), flag, "" + userId)
                            , Api.HTTP_HEADER + Api.FRIEND, null, null, null, null);
                }
                break;
            case R.id.image_show:
                // A tap on the cover starts playback only for video posts; off Wi-Fi, isPlay asks
                // the user before streaming.
                if (Type.equals("video")) {
                    if (NetConnectedUtils.isWifiNetConnected(this)) {
                        videoController.start();
                        image_bo_fang.setVisibility(View.GONE);
                        image_show.setVisibility(View.GONE);
                    } else {
                        isPlay();
                    }
                }
                break;
            case R.id.image_bo_fang:
                if (NetConnectedUtils.isWifiNetConnected(this)) {
                    videoController.start();
                    image_bo_fang.setVisibility(View.GONE);
                    image_show.setVisibility(View.GONE);
                } else {
                    isPlay();
                }
                break;
            // The share popup is built on first use and reused afterwards; the share text below
            // opens the same popup, anchored on the share icon.
            case R.id.image_share:
                if (sharePopUpWindow != null) {
                    sharePopUpWindow.showAtLocation(image_share, Gravity.BOTTOM, 0, 0);
                } else {
                    sharePopUpWindow = new SharePopUpWindow(this);
                    sharePopUpWindow.showAtLocation(image_share, Gravity.BOTTOM, 0, 0);
                    sharePopUpWindow.setOnShareContentInterface(this);
                }
                break;
            case R.id.text_share:
                if (sharePopUpWindow != null) {
                    sharePopUpWindow.showAtLocation(image_share, Gravity.BOTTOM, 0, 0);
                } else {
                    sharePopUpWindow = new SharePopUpWindow(this);
                    sharePopUpWindow.showAtLocation(image_share, Gravity.BOTTOM, 0, 0);
                    sharePopUpWindow.setOnShareContentInterface(this);
                }
                break;
            case R.id.linear_zan:
                if (LoginHelper.isLogin(this)) {
                    scrolllY = scroll;
                    String flags;
                    if (isZan) {
                        flags = "-1";
                    } else {
                        flags = "1";
                    }
                    linear_zan.setClickable(false); //设置每次只能点击一次
                    httpUtilsManager.postFileKeyValuePairAsync(false, THREE, this, CommunityPostMap
                            .Zan("" + userId, "" + code, "" + SharedPreferenceUtils.getUid(this), flags),
                            Api.HTTP_HEADER + Api.ZAN, null, null, null, null);
                }
                break;
            case R.id.linear_good_zan:
                if (LoginHelper.isLogin(this)) {
                    scrolllY = scroll;
                    if (!isDownZan) {
                        linear_good_zan.setClickable(false);
                        // A second tap while voted up sends "21", a first tap sends "2"; the
                        // bad-vote branch mirrors this with "-21" and "-2". Both buttons are
                        // locked until the reply.
                        if (isUpZan) {
                            httpUtilsManager.postFileKeyValuePairAsync(false, FOUR, this, CommunityPostMap.Zan("" + userId, "" + code, ""
                                            + SharedPreferenceUtils.getUid(this),
                                    "21"), Api.HTTP_HEADER + Api.ZAN, null, null, null, null);
                        } else {
                            httpUtilsManager.postFileKeyValuePairAsync(false, FOUR, this, CommunityPostMap.Zan("" + userId, "" + code, ""
                                            + SharedPreferenceUtils.getUid(this),
                                    "2"), Api.HTTP_HEADER + Api.ZAN, null, null, null, null);
                        }
                    }
                }
                break;
            case R.id.linear_bad_zan:
                if (LoginHelper.isLogin(this)) {
                    scrolllY = scroll;
                    if (!isUpZan) {
                        linear_bad_zan.setClickable(false);
                        if (isDownZan) {
                            httpUtilsManager.postFileKeyValuePairAsync(false, FOUR, this, CommunityPostMap.Zan("" + userId, "" + code, ""
                                            + SharedPreferenceUtils.getUid(this),
                                    "-21"), Api.HTTP_HEADER + Api.ZAN, null, null, null, null);
                        } else {
                            httpUtilsManager.postFileKeyValuePairAsync(false, FOUR, this, CommunityPostMap.Zan("" + userId, "" + code, ""
                                            + SharedPreferenceUtils.getUid(this),
                                    "-2"), Api.HTTP_HEADER + Api.ZAN, null, null, null, null);
                        }
                    }
                }
                break;
            // These two texts swap the hidden content block and the expand link, so only one of
            // them is visible at a time.
            case R.id.text_look_all_text:
                linear_show_hidden_content.setVisibility(View.VISIBLE);
                text_look_all_text.setVisibility(View.GONE);
                break;
            case R.id.text_sou_qi:
                linear_show_hidden_content.setVisibility(View.GONE);
                text_look_all_text.setVisibility(View.VISIBLE);
                break;
            case R.id.image_back:
                finished();
                break;
        }
    }

    /**
     * 是否播放，根据是否在wifi状态下
     */
    private void isPlay() {
        new AlertDialog(this).builder().setTitle(getResources().getString(R.string.video_play)).setMsg(getResources()
                .getString
                        (R.string.wifi_player)).setCancelable(false).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling calls setUp on the player again without starting it, so the cover and
                // play button stay as they are.
                videoController.setUp(videoUrl, "", "视频", false);
            }
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the stream despite the non-Wi-Fi connection and hides the
                // cover and play button that sat over the player.
                videoController.start();
                image_bo_fang.setVisibility(View.GONE);
                image_show.setVisibility(View.GONE);
            }
        }).show();
    }

    /**
     * Returns the current like flag and the displayed like count with result code Constant.H_246
     * before closing, so the caller can update its own row without reloading.
     */
    private void finished() {
        Intent intent = new Intent();
        intent.putExtra("isZan", isZan);
        intent.putExtra("zanCount", text_zan_number.getText().toString().trim());
        setResult(Constant.H_246,intent);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        KeyCodeUtils.cancleKeyCode(this);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the share popup, then the emoji keyboard, and only then leaves
            // through finished; other keys go to the default handling.
            if (sharePopUpWindow != null && sharePopUpWindow.isShowing()) {
                sharePopUpWindow.dismiss();
            } else if (emojiFragment.isShowEmojiKeyBoard()) {
                emojiFragment.hideAllKeyBoard();
            } else {
                finished();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {
        // A reply that is not successful unlocks the matching button at once; a successful one is
        // checked per request code below.
        if (isSuccess) {
            if (type == ZERO) {
                try {
                    getDetails(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == ONE) {
                try {
                    // A return of 1 from JsonSameModel.update is treated as accepted and triggers
                    // a full reload; any other value only unlocks the button.
                    if (JsonSameModel.update(this, response) == 1) {
                        getDetails();
                    } else {
                        freeButton(type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == TWO) {
                try {
                    if (JsonSameModel.update(this, response) == 1) {
                        // On an accepted comment the input's tag and text are cleared, and
                        // isPingLun makes the reload scroll to the new comment.
                        isPingLun = true;
                        if (emojiFragment.getEditText() != null) {
                            emojiFragment.getEditText().setTag(null);
                            emojiFragment.getEditText().setText("");
                        }
                        getDetails();
                        ShowToastUtils.showToast(this, "发表评论成功");
                    } else {
                        ShowToastUtils.showToast(this, "发表评论失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == THREE) {
                try {
                    if (JsonSameModel.update(this, response) == 1) {
                        getDetails();
                    } else {
                        freeButton(type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == FOUR) {
                try {
                    if (JsonSameModel.update(this, response) == 1) {
                        getDetails();
                    } else {
                        freeButton(type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Comment likes are not reloaded from the server; the row is flipped locally.
                    // E.g. a liked row with 7 likes becomes unliked with 6, and an unliked row
                    // with 7 becomes liked with 8.
                    if (type == FIVE) {
                        if (JsonSameModel.update(this, response) == 1) {
                            boolean isZan = discussContentList.get(zanPosition).isZan();
                            int count = discussContentList.get(zanPosition).getZanNumber();
                            if (isZan) {
                                discussContentList.get(zanPosition).setZanNumber(count - 1);
                                discussContentList.get(zanPosition).setZan(false);
                            } else {
                                discussContentList.get(zanPosition).setZanNumber(count + 1);
                                discussContentList.get(zanPosition).setZan(true);
                            }
                        }
                        // Called whether or not the server accepted, so the row always becomes
                        // pressable again and the list is redrawn with the new count.
                        freeButton(type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            freeButton(type);
        }
    }

    /**
     * Frees the button that a follow, like, vote or comment-like request locked: after a refused or
     * failed request, and after a comment like's reply. An accepted request is freed by the reload.
     */
    private void freeButton(int type) {
        if (type == ONE) {
            image_focus.setClickable(true);
        } else if (type == THREE) {
            linear_zan.setClickable(true);
        } else if (type == FOUR) {
            linear_good_zan.setClickable(true);
            linear_bad_zan.setClickable(true);
        } else if (type == FIVE) {
            discussContentList.get(zanPosition).setCanPressed(true);
            discussContentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取详情
     */
    private void getDetails(String response) throws JSONException {
        // A false isOk leaves every view untouched. A missing key throws JSONException, which the
        // caller only prints, so views set before that key keep their new values.
        JSONObject object = new JSONObject(response);
        boolean isOk = object.getBoolean("isOk");
        if (isOk) {
            JSONObject jsonDa = object.getJSONObject("data");
            JSONObject jsonData = jsonDa.getJSONObject("postinfo");
            text_publish_man_name.setText(jsonData.getString("nikename"));
            String level = jsonData.getString("level");
            // The level icon is hidden both for an empty value and for the literal text "null".
            if (!TextUtils.isEmpty(level) && !level.equals("null")) {
                image_level.setVisibility(View.VISIBLE);
            } else {
                image_level.setVisibility(View.GONE);
            }
            userId = jsonData.getInt("userId");
            // The follow button is hidden when the viewer is the author, who cannot follow
            // themself.
            if (userId == SharedPreferenceUtils.getUid(this)) {
                image_focus.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(jsonData.getString("avatar"), image_publish_man_icon,
                    userOptions);
            text_publish_time.setText(jsonData.getString("CreateTime"));
            if (jsonData.getBoolean("IsFriend")) {
                image_focus.setImageResource(R.drawable.focus);
                isFocus = true;
            } else {
                image_focus.setImageResource(R.drawable.details_focus);
                isFocus = false;
            }
            // Reparsing unlocks the follow button that the click locked; linear_zan below is
            // unlocked the same way.
            image_focus.setClickable(true);
            Type = jsonData.getString("Type");
            ShareUrl = jsonData.optString("ShareUrl");
            if (Type.equals("video")) {
                videoUrl = jsonData.getString("Url");
                fenmian = jsonData.getString("imgurl");
                // The player is set up and the cover shown only on the first parse, so later
                // reloads do not call setUp on a player that may already be playing.
                if (firstIn) {
                    image_bo_fang.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(fenmian, image_show, options);
                    videoController.setUp(videoUrl, "", "视频", false);
                }
            } else {
                videoController.setVisibility(View.GONE);
                image_bo_fang.setVisibility(View.GONE);
                image_show.setVisibility(View.VISIBLE);
                fenmian = jsonData.getString("imgurl");
                ImageLoader.getInstance().displayImage(fenmian, image_show, options);
            }
            text_title_name.setText(jsonData.getString("Title"));
            text_details_content.setText(jsonData.getString("Content"));
            if (jsonData.getBoolean("IsZan")) {
                image_zan.setImageResource(R.drawable.zan_icon);
                isZan = true;
            } else {
                image_zan.setImageResource(R.drawable.un_zan_icon);
                isZan = false;
            }
            linear_zan.setClickable(true);
            text_zan_number.setText(jsonData.getInt("ZanTotal") + "");
            tags = jsonData.getString("Tags");
            if (TextUtils.isEmpty(tags)) {
                relative_show.setVisibility(View.VISIBLE);
                text_i_want_to_say_content.setText(jsonData.getString("Tagstype"));
                isUpZan = jsonData.getBoolean("IsUpZan");
                isDownZan = jsonData.getBoolean("IsDownZan");
                linear_bad_zan.setClickable(true);
                linear_good_zan.setClickable(true);
                if (isUpZan) {
                    image_good_zan.setImageResource(R.drawable.good_zan_choose);
                } else {
                    image_good_zan.setImageResource(R.drawable.good_zan_un_choose);
                }
                if (isDownZan) {
                    image_bad_zan.setImageResource(R.drawable.bad_zan_choose);
                } else {
                    image_bad_zan.setImageResource(R.drawable.bad_zan_un_choose);
                }
                int upZanTotal = jsonData.getInt("UpZanTotal");
                int downZanTotal = jsonData.getInt("DownZanTotal");
                // Counts above 10000 are shown in units of ten thousand with the 万 suffix,
                // truncated: 25000 gives "2万", while exactly 10000 stays "10000".
                if (upZanTotal > 10000) {
                    text_good_zan_number.setText(upZanTotal / 10000 + "万");
                } else {
                    text_good_zan_number.setText(upZanTotal + "");
                }
                if (downZanTotal > 10000) {
                    text_bad_zan_number.setText(downZanTotal / 10000 + "万");
                } else {
                    text_bad_zan_number.setText(downZanTotal + "");
                }
            } else {
                relative_show.setVisibility(View.GONE);
            }
            JSONArray jsonImageList = jsonData.getJSONArray("Imglist");
            // Picture rows are built only while linear_pic is empty, so a reload keeps the
            // existing WebViews instead of loading every image again.
            if (linear_pic.getChildCount() <= 0) {
                linear_pic.removeAllViews();
                final List<Pic> data = new ArrayList<>();
                for (int i = 0; i < jsonImageList.length(); i++) {
                    final String changUrl = jsonImageList.getString(i);
                    Pic pic = new Pic();
                    pic.setUrl(jsonImageList.getString(i));
                    pic.setNetUrl(jsonImageList.getString(i));
                    pic.setCanEdit(false);
                    data.add(pic);
                    View view = LayoutInflater.from(this).inflate(R.layout.details_pic_item_web_item, null);
                    WebView webView = (WebView) view.findViewById(R.id.webView_content_show);
                    final RelativeLayout relative_web = (RelativeLayout) view.findViewById(R.id.relative_web);
                    // Each row's tag holds its image index, so a tap opens the viewer on that
                    // picture within the whole list.
                    relative_web.setTag(i);
                    setWebView(webView, changUrl);
                    relative_web.setClickable(true);
                    relative_web.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UpLoadPhoto.showPic(DetailsActivity.this, data, (Integer) v.getTag(), false);
                        }
                    });

                    // Glide downloads the file only to read its size; the row is then resized to
                    // screen width with the image's aspect ratio, e.g. 800 × 600 on a 1080 px
                    // screen gives 1080 × 810.
                    Glide.with(this).load(changUrl).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                            if (bitmap != null) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                AutoRelativeLayout.LayoutParams params = (AutoRelativeLayout.LayoutParams) relative_web.getLayoutParams();
                                params.width = UnitTransformUtil.screenWidth(DetailsActivity.this);
                                params.height = UnitTransformUtil.screenWidth(DetailsActivity.this) * height / width;
                                relative_web.setLayoutParams(params);
                            }
                        }
                    });
                    linear_pic.addView(view);
                }
            }
            JSONArray jsonCommentinfo = jsonDa.getJSONArray("commentinfo");
            discussContentList.clear();
            List<DiscussContent> list = new ArrayList<>();
            for (int i = 0; i < jsonCommentinfo.length(); i++) {
                JSONObject jsonEntry = jsonCommentinfo.getJSONObject(i);
                DiscussContent discussContent = new DiscussContent();
                discussContent.setName(jsonEntry.getString("nickname"));
                discussContent.setZanNumber(jsonEntry.getInt("ZanTotal"));
                discussContent.setZan(jsonEntry.getBoolean("IsZan"));
                discussContent.setContent(jsonEntry.getString("Content"));
                discussContent.setTime(jsonEntry.getString("CreateTime"));
                discussContent.setIconUrl(jsonEntry.getString("imgurl"));
                discussContent.setUserId(jsonEntry.getInt("userCode"));
                discussContent.setId(jsonEntry.getInt("commentid"));
                discussContent.setCanPressed(true);
                list.add(discussContent);
            }
            // The same list object is refilled instead of being replaced, so an existing adapter
            // only needs notifyDataSetChanged.
            discussContentList.clear();
            discussContentList.addAll(list);
            if (discussContentAdapter == null) {
                discussContentAdapter = new DiscussContentAdapter(this, discussContentList);
                // The adapter and its like listener are created only on the first parse; the
                // listener reads discussContentList at click time, so it always sees the latest
                // rows.
                discussContentAdapter.setOnZanClickListenerInterface(new DiscussContentAdapter.OnZanClickListener() {
                    @Override
                    public void onZanClickListener(int position) {
                        scrolllY = scroll;
                        zanPosition = position;
                        boolean isZan = discussContentList.get(position).isZan();
                        // A row that is already liked sends "-3", otherwise "3"; the reply is
                        // tagged FIVE and handled against zanPosition.
                        if (isZan) {
                            httpUtilsManager.postFileKeyValuePairAsync(false, FIVE, DetailsActivity.this, CommunityPostMap
                                            .commentZan("" + code, "" + discussContentList.get(position).getId(), ""
                                                            + SharedPreferenceUtils.getUid(DetailsActivity.this),
                                    "-3"), Api.HTTP_HEADER + Api.COMMENT_ZAN, null, null, null, null);
                        } else {
                            httpUtilsManager.postFileKeyValuePairAsync(false, FIVE, DetailsActivity.this, CommunityPostMap
                                            .commentZan("" + code, "" + discussContentList.get(position).getId(), ""
                                                            + SharedPreferenceUtils.getUid(DetailsActivity.this),
                                    "3"), Api.HTTP_HEADER + Api.COMMENT_ZAN, null, null, null, null);
                        }
                    }
                });
                discuss_list.setAdapter(discussContentAdapter);
            } else {
                discussContentAdapter.notifyDataSetChanged();
            }
            relativeLaout_bottom.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            if (firstIn) {
                int playTotal = jsonData.getInt("PlayTotal");
                // Play counts under 10000 are shown as they are, e.g. "9999人观看"; larger counts are
                // divided by 10000, so 25000 shows "2万人观看".
                if (playTotal < 10000) {
                    text_publish_times.setText(playTotal + "人观看");
                } else {
                    playTotal = playTotal / 10000;
                    text_publish_times.setText(playTotal + "万人观看");
                }
                firstIn = false;
                // Scrolling to the top happens only on the first load; later reloads leave the
                // scroll position alone.
                scrollView.scrollTo(0, 0);
            }
            if (isPingLun) {
                isPingLun = false;
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    }

    private void setWebView(WebView webView, String url) {
        // JavaScript stays off. Wide viewport, overview mode and single-column layout scale the
        // loaded image to the WebView's width, and scroll bars are turned off because the row's
        // size comes from the Glide callback.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);//取消垂直滚动条显示
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);//取消水平滚动条显示
        webView.setHorizontalScrollbarOverlay(false);
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        // Releasing all players when the screen pauses also fires the released event, which brings
        // back the cover and play button.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 只处理这两种播放器事件，恢复封面和播放按钮
    public void onEventMainThread(VideoEvents events) {
        // Completion and release both restore the cover; the play button comes back only for video
        // posts.
        if (events.type == VideoEvents.TYPE_PLAYBACK_COMPLETED) {
            if (Type.equals("video")) {
                image_show.setVisibility(View.VISIBLE);
                image_bo_fang.setVisibility(View.VISIBLE);
            } else {
                image_show.setVisibility(View.VISIBLE);
                image_bo_fang.setVisibility(View.GONE);
            }
        } else if (events.type == VideoEvents.TYPE_RELEASED) {
            if (Type.equals("video")) {
                image_show.setVisibility(View.VISIBLE);
                image_bo_fang.setVisibility(View.VISIBLE);
            } else {
                image_show.setVisibility(View.VISIBLE);
                image_bo_fang.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(int upScrolly, int scrollY) {
        // Only the current vertical offset is kept; upScrolly is ignored.
        scroll = scrollY;
    }

    @Override
    public void onClickSendButton(Editable str) {
        scrolllY = scroll;
        if (LoginHelper.isLogin(this)) {
            KeyCodeUtils.cancleKeyCode(this);
            // Input is trimmed, so text made only of spaces counts as empty and is not sent.
            String sendContent = str.toString().trim();
            if (TextUtils.isEmpty(sendContent)) {
                ShowToastUtils.showToast(this, "发送内容不能为空");
            } else {
                httpUtilsManager.postFileKeyValuePairAsync(false, TWO, this, CommunityPostMap
                                .content("" + code, "" + SharedPreferenceUtils.getUid(this), sendContent),
                        Api.HTTP_HEADER + Api.COMMENT, null, null, null, null);
            }
        }
    }

    @Override
    public void onClickFlagButton() {

    }

    @Override
    public void onShare(int type) {
        // The popup's choice picks the WeChat scene: timeline for the circle option, session for
        // the friends option; the third option only shows a toast.
        switch (type) {
            case SharePopUpWindow.WEI_XIN_CIRCLE:
                sendWeiXin(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case SharePopUpWindow.WEI_XIN_FRIENDS:
                sendWeiXin(SendMessageToWX.Req.WXSceneSession);
                break;
            case SharePopUpWindow.SINA:
                ShowToastUtils.showToast(this, "新浪微博还在开发中");
                break;
        }
    }

    private void sendWeiXin(int type) {
        shareToWeiXin(type);
    }

    /**
     * 异步加载缩略图并分享到微信
     */
    protected void shareToWeiXin(final int type) {
        new AsyncTask<Void, Integer, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Bitmap thumb = null;
                // Runs off the main thread because it downloads the cover over the network. The
                // cover is decoded and scaled to a THUMB_SIZE square; a download or decode failure
                // falls back to the app icon.
                try (InputStream in = new URL(fenmian).openStream()) {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    if (bmp == null) {
                        throw new IOException("cover is not an image: " + fenmian);
                    }
                    thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    // A cover already THUMB_SIZE square comes back as the same bitmap, which is shared next.
                    if (bmp != thumb) {
                        bmp.recycle();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                }
                return thumb;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the main thread once the thumbnail is ready and builds a web-page
                // message from ShareUrl, the shown title and the shown content, using a fixed
                // slogan when the content is empty.
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = ShareUrl;
                WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
                wxMediaMessage.title = text_title_name.getText().toString().trim();
                String des = text_details_content.getText().toString().trim();
                if (TextUtils.isEmpty(des)) {
                    wxMediaMessage.description = "网红伴购新理念，时尚潮流风向标。";
                } else {
                    wxMediaMessage.description = des;
                }
                //将Bitmap转换成字节数组，最终会将字节数组传到WXMediaMessage的thumbData字段上
                Bitmap thumbBmp = (Bitmap) result;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                // The thumbnail is measured as a quality-100 JPEG and used only if it is under 32
                // KB after integer division; e.g. 20000 bytes gives 19 and is used, while 33000
                // bytes gives 32 and is replaced by the app icon.
                if (b.length / 1024 < 32) {
                    wxMediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, true);
                } else {
                    wxMediaMessage.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon), true);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webPage";
                req.message = wxMediaMessage;
                // The scene chosen in onShare decides whether the page goes to the timeline or to
                // a chat.
                req.scene = type;
                iwxapi.sendReq(req);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }
}
