/*
 * Lets a logged-in user compose a community post: record or reuse a square video or photo, crop a
 * cover, add a grid of extra pictures, pick a tag, title and text, then upload everything in one
 * multipart request. onCreate resets the stored media path to the "xx|xx" sentinel, starts the
 * category request and wires the views. Each onResume reads that stored path back and previews it
 * on the main thread through the Handler. Picker, cropper and recorder results come back through
 * the listener callbacks and onActivityResult into the fields path, fengMianStr and data, which
 * postFile reads when the user submits. Server replies arrive in onItemResultClick, keyed by
 * request type 0 (publish) or 1 (category list).
 */
package www.haimeng.com.greedyghost.ui.publish;

import www.haimeng.com.greedyghost.Api.Api;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jeanboy.cropview.cropper.CropperHandler;
import com.jeanboy.cropview.cropper.CropperManager;
import com.jeanboy.cropview.cropper.CropperParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mabeijianxi.camera.VCamera;
import mabeijianxi.camera.model.MediaRecorderConfig;
import mabeijianxi.camera.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.haimeng.com.greedyghost.Api.CommunityPostMap;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.adapter.ImgInforAdapter;
import www.haimeng.com.greedyghost.autolayout.AutoLinearLayout;
import www.haimeng.com.greedyghost.autolayout.AutoRelativeLayout;
import www.haimeng.com.greedyghost.choosearea.Info;
import www.haimeng.com.greedyghost.choosearea.ProductTypePopWindow;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.httpUtils.MyDialog;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.Pic;
import www.haimeng.com.greedyghost.model.UpImg;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.ui.bigpicture.BigPictureActivity;
import www.haimeng.com.greedyghost.utils.KeyCodeUtils;
import www.haimeng.com.greedyghost.utils.LoginHelper;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;
import www.haimeng.com.greedyghost.utils.edittextutils.FocusEditText;
import www.haimeng.com.greedyghost.utils.localpicture.FileManager;
import www.haimeng.com.greedyghost.utils.localpicture.UpLoadPhoto;
import www.haimeng.com.greedyghost.widget.MyGridView;

public class PublishActivity extends BaseActivity implements HttpUtilsManager.OnResultClickListener, View.OnClickListener, UpLoadPhoto.OnSingleOriginalPictureStringListener, UpLoadPhoto.OnSingleCropPictureBitmapListener, CropperHandler {
    /**
     * Request code handed to requestPermissions; no callback in this class reads it back.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, although verifyStoragePermissions checks
     * only the write one to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private HttpUtilsManager httpUtilsManager;
    private MyDialog pDialog;
    private DisplayImageOptions options;
    private MyGridView my_gridview_img;
    private ImageView imageView;
    private ImageView image_fen_mian;
    private ImageView image_video_player;
    private EditText edit_title;
    private EditText edit_content;
    private TextView text_product_type;
    private TextView text_free_show;
    private TextView text_good;
    private TextView text_bad;
    private TextView text_set_fen_mian;
    private ScrollView scrollView;
    private AutoRelativeLayout relative_video_View;
    private AutoLinearLayout linear_want_to_say;
    private TextView text_title;
    private ImageView image_ok;
    private ImageView image_back;
    /**
     * Tag sent with the post: the chosen category id for product posts, or the free-show label
     * text for free posts; reset to empty on every submit.
     */
    private String tag;
    /**
     * Picture grid model. When the grid is not full, its last entry is a placeholder Pic with the
     * add-picture name and an empty url; code throughout relies on that empty url to tell the
     * placeholder from real pictures.
     */
    private List<Pic> data = new ArrayList<>();
    /**
     * Screen width in pixels, used to make the video preview area square.
     */
    private int width = 0;
    private ImgInforAdapter imgInforAdapter;
    /**
     * Selected tag kind: -1 until the user chooses, 0 for a product post, 1 for a free-show post;
     * submission is refused while it is -1.
     */
    private int tagType = -1;
    /**
     * "good" or "bad" usage verdict for product posts; cleared to empty when a free-show post is
     * submitted.
     */
    private String wantSayContent = "";
    /**
     * Which picker is active, read back in onActivityResult: 0 means the cover cropper, 1 means
     * the multi-picture grid picker.
     */
    private int picType = 0;
    /**
     * Grid position last tapped; onStringResult removes that entry when it is the trailing
     * placeholder.
     */
    private int picPosition = 0;
    /**
     * Local path of the recorded media, "xx" meaning none yet; filled from shared preferences in
     * onResume.
     */
    private String path = "xx";
    /**
     * Media kind read with path: "pic" for a photo, "xx" for none, anything else is treated as
     * video.
     */
    private String type = "";
    private String title = "";
    private String content = "";
    private List<UpImg> upImgList = new ArrayList<>();
    private List<Info> productOneList = new ArrayList<>();
    /**
     * Second-level categories keyed by their parent top-level id, built by getProBrand.
     */
    private HashMap<String, List<Info>> productTwo = new HashMap<>();
    /**
     * Third-level categories keyed by their parent second-level id, built by getProBrand.
     */
    private HashMap<String, List<Info>> productThree = new HashMap<>();
    /**
     * Created lazily on the first product-type tap and reused afterwards, so the selector listener
     * is set only once.
     */
    private ProductTypePopWindow productTypePopWindow = null;
    /**
     * Set once an upload is sent and cleared when its reply is handled, so a second tap on the
     * confirm button does not start a duplicate upload.
     */
    private boolean isPublishVideo = false;
    /**
     * Created with the no-argument constructor during construction on the main thread, so messages
     * posted from onResume's worker thread are handled on the UI thread where views may be
     * touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // When type is "xx" nothing is loaded, but the preview view is still made
                    // visible below.
                    if (!type.equals("xx")) {
                        if (type.equals("pic")) {
                            ImageLoader.getInstance().displayImage("file://" + path, imageView, options);
                        } else {
                            // A square thumbnail the size of the screen width; kind 3 is passed
                            // straight to ThumbnailUtils.createVideoThumbnail.
                            Bitmap bitmap = getVidioBitmap(path, UnitTransformUtil.screenWidth(PublishActivity.this), UnitTransformUtil.screenWidth(PublishActivity.this), 3);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                    imageView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Local path of the cropped cover image; empty means no cover, which blocks submission.
     */
    private String fengMianStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // Clears any media path left from an earlier session, so onResume starts from the "xx"
        // sentinel until the recorder stores a new path.
        SharedPreferenceUtils.savePicOrVideoPath(PublishActivity.this, "xx|xx");
        // init must come before proBrand because it creates the httpUtilsManager that proBrand
        // uses.
        init();
        proBrand();
        initView();
        operateView();
        initDefaultGridView();
        initSmallVideo(this);
    }

    /*
    * 初始化
    * */
    public static void initSmallVideo(Context context) {
        // 设置拍摄视频缓存路径
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // On ZTE devices with no DCIM folder at the usual location, the cache path is rewritten
        // from "/sdcard/" to "/sdcard-ext/"; all other devices use DCIM/mabeijianxi/ directly.
        if (DeviceUtils.isZte()) {
            if (dcim.exists()) {
                VCamera.setVideoCachePath(dcim + "/mabeijianxi/");
            } else {
                VCamera.setVideoCachePath(dcim.getPath().replace("/sdcard/", "/sdcard-ext/") + "/mabeijianxi/");
            }
        } else {
            VCamera.setVideoCachePath(dcim + "/mabeijianxi/");
        }
        // 关闭log输出
        VCamera.setDebugMode(false);
        // 初始化拍摄
        VCamera.initialize(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LoginHelper.isLogin(PublishActivity.this)) {
            // The stored value is "path|type"; with the onCreate default "xx|xx" both path and
            // type become "xx".
            String[] str = SharedPreferenceUtils.getPicOrVideoPath(PublishActivity.this).split("\\|");
            path = str[0];
            type = str[1];

            // The preview is deferred by about 100 ms through the Handler rather than drawn here
            // directly; the message is handled on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 2;
                    handler.sendMessageDelayed(message, 100);
                }
            }).start();
        } else
            finish();
    }

    /*
    * 获得视频缩略图
    * */
    public Bitmap getVidioBitmap(String filePath, int width, int height, int kind) {
        // Returns a bitmap of exactly width by height; OPTIONS_RECYCLE_INPUT lets ThumbnailUtils
        // recycle the intermediate frame after scaling.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /*
    * 调用获取品牌接口
    * */
    private void proBrand() {
        // Request type 1 routes the reply to getProBrand through onItemResultClick; no file arrays
        // are sent.
        httpUtilsManager.postFileKeyValuePairAsync(false, 1, PublishActivity.this, null, Api.HTTP_HEADER + Api.PRO_BRAND, null, null, null, null);
    }

    /*
        * 初始化
        * */
    private void init() {
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(PublishActivity.this);
        width = UnitTransformUtil.screenWidth(PublishActivity.this);
        // Non-caching display options, so a file rewritten at the same path is shown fresh.
        options = SetDisplayImageOptions.getUnCacheDisplayImageOptions(R.drawable.blank_img_bg);
        // Only asks for permission; setup continues without waiting for the user's answer.
        verifyStoragePermissions(PublishActivity.this);//权限
        // Registers this activity as the CropperHandler whose callbacks receive the cropped cover.
        CropperManager.getInstance().build(PublishActivity.this);
    }

    /*
    * 获取权限
    * */
    public static void verifyStoragePermissions(Activity activity) {
        // Only the write permission is checked; if it is missing, both read and write are
        // requested.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /*
        * 初始化视图
        * */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        image_ok = (ImageView) findViewById(R.id.image_handle);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        relative_video_View = (AutoRelativeLayout) findViewById(R.id.relative_video_View);
        imageView = (ImageView) findViewById(R.id.imageView);
        image_fen_mian = (ImageView) findViewById(R.id.image_fen_mian);
        image_video_player = (ImageView) findViewById(R.id.image_video_player);
        text_product_type = (TextView) findViewById(R.id.text_product_type);
        text_free_show = (TextView) findViewById(R.id.text_free_show);
        text_good = (TextView) findViewById(R.id.text_good);
        text_bad = (TextView) findViewById(R.id.text_bad);
        linear_want_to_say = (AutoLinearLayout) findViewById(R.id.linear_want_to_say);
        text_set_fen_mian = (TextView) findViewById(R.id.text_set_fen_mian);
        edit_title = (EditText) findViewById(R.id.edit_title);
        edit_content = (EditText) findViewById(R.id.edit_content);
        my_gridview_img = (MyGridView) findViewById(R.id.my_gridview_img);
    }

    /*
        * 视图操作
        * */
    private void operateView() {
        image_back.setImageResource(R.drawable.btn_back);
        image_back.setOnClickListener(this);
        text_title.setText(getResources().getString(R.string.publish));
        image_ok.setImageResource(R.drawable.ok);
        image_ok.setOnClickListener(this);
        // Any touch on the scroll area hides the keyboard; returning false leaves the touch to the
        // ScrollView so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyCodeUtils.cancleKeyCode(PublishActivity.this);
                return false;
            }
        });
        // Makes the video area a width-by-width square so the square thumbnail from the Handler
        // fills it.
        AutoLinearLayout.LayoutParams params = (AutoLinearLayout.LayoutParams) relative_video_View.getLayoutParams();
        params.height = width;
        params.width = width;
        relative_video_View.setLayoutParams(params);
        relative_video_View.setClickable(true);
        relative_video_View.setOnClickListener(this);
        text_set_fen_mian.setOnClickListener(this);
        text_product_type.setOnClickListener(this);
        text_good.setOnClickListener(this);
        text_bad.setOnClickListener(this);
        text_free_show.setOnClickListener(this);
        // Caps the description at 200 characters, the same limit re-checked at submit.
        FocusEditText.limitOthersEditTextNumber(PublishActivity.this, edit_content, null, 200, getResources().getString(R.string.text_community_instruction_limit), "");//字数限制
    }

    /*
        * 初始化图片列表
        * */
    private void initDefaultGridView() {
        // Seeds the grid with the add-picture placeholder, so an empty grid still offers one
        // tappable cell.
        Pic pic = new Pic();
        pic.setName("添加资料");
        pic.setUrl("");
        pic.setCanEdit(true);
        data.add(pic);
        imgInforAdapter = new ImgInforAdapter(PublishActivity.this, data);
        my_gridview_img.setAdapter(imgInforAdapter);
        my_gridview_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                picPosition = position;
                // An empty url marks the placeholder, which opens the picker; a real picture opens
                // the large viewer, which can return DELETE_PIC to onActivityResult.
                if (TextUtils.isEmpty(data.get(position).getUrl())) {
                    picType = 1;
                    setQuanXian();
                } else {
                    UpLoadPhoto.showPic(PublishActivity.this, data, position, true);
                }
            }
        });
    }

    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {
        try {
            if (isSuccess) {
                if (type == 0) {
                    // Only a reply that JsonSameModel.update maps to 1 counts as success; any
                    // other value leaves the screen open for the cleanup below.
                    if (JsonSameModel.update(PublishActivity.this, response) == 1) {
                        dissMissDialog(PublishActivity.this);
                        ShowToastUtils.showToast(PublishActivity.this, "发布成功");
                        finish();
                    }
                } else if (type == 1) {
                    getProBrand(response);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ShowToastUtils.showToast(PublishActivity.this, getResources().getString(R.string.service_error));
        }
        // A publish that failed, was refused or could not be read closes the dialog and can be
        // submitted again; a successful one has finished the screen.
        if (type == 0 && !isFinishing()) {
            dissMissDialog(PublishActivity.this);
            isPublishVideo = false;
        }
    }

    /*
        * 获取产品信息
        * */
    private void getProBrand(String response) throws JSONException {
        // Clears all three levels first so a repeated reply replaces the tree instead of appending
        // to it.
        productOneList.clear();
        productTwo.clear();
        productThree.clear();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getBoolean("isOk")) {
            JSONArray data = jsonObject.getJSONArray("data");
            for (int j = 0; j < data.length(); j++) {
                JSONObject jsonEntry = data.getJSONObject(j);
                String gc_Code = jsonEntry.getString("categoryID");
                String gc_Name = jsonEntry.getString("categoryName");
                Info info = new Info();
                info.setId(gc_Code);
                info.setCity_name(gc_Name);

                boolean three = false;
                String g_Code = "";
                String g_Name;
                // brandlist is read with get, so a missing key throws JSONException, which
                // onItemResultClick turns into a service-error toast; a value that is not an array
                // skips that category.
                Object o1 = jsonEntry.get("brandlist");
                if (o1 instanceof JSONArray) {
                    JSONArray jsonMenu = (JSONArray) o1;
                    List<Info> temp2 = new ArrayList<>();
                    if (jsonMenu.length() == 0) {
                    } else {
                        for (int k = 0; k < jsonMenu.length(); k++) {
                            JSONObject jsonEntryMenu = jsonMenu.getJSONObject(k);
                            g_Code = jsonEntryMenu.getString("categoryID");
                            g_Name = jsonEntryMenu.getString("categoryName");
                            Info info2 = new Info();
                            info2.setId(g_Code);
                            info2.setCity_name(g_Name);

                            Object o2 = jsonEntryMenu.get("brandlist");
                            if (o2 instanceof JSONArray) {
                                JSONArray jsonMenu_menu = (JSONArray) o2;
                                List<Info> temp3 = new ArrayList<>();
                                if (jsonMenu_menu.length() == 0) {
                                } else {
                                    for (int l = 0; l < jsonMenu_menu.length(); l++) {
                                        JSONObject jsonEntryMenu_Menu = jsonMenu_menu.getJSONObject(l);
                                        String gg_Code = jsonEntryMenu_Menu.getString("categoryID");
                                        String gg_Name = jsonEntryMenu_Menu.getString("categoryName");
                                        Info info3 = new Info();
                                        info3.setId(gg_Code);
                                        info3.setCity_name(gg_Name);
                                        temp3.add(info3);
                                    }
                                    // A second-level entry is kept only when it has at least one
                                    // third-level child; three records that at least one such
                                    // child exists under this top-level category.
                                    three = true;
                                    productThree.put(g_Code, temp3);
                                    temp2.add(info2);
                                }
                            }
                        }
                        // A top-level category is listed only when one of its children passed the
                        // check above, so every listed category leads down to a third level. For
                        // example, a top level whose two second-level entries both have empty
                        // brandlists is left out.
                        if (three) {
                            productTwo.put(gc_Code, temp2);
                            productOneList.add(info);
                        } else {
                            productThree.remove(g_Code);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        KeyCodeUtils.cancleKeyCode(PublishActivity.this);
        switch (v.getId()) {
            case R.id.relative_video_View:
                // An empty or sentinel path opens the recorder; otherwise the existing media is
                // played with its kind.
                if (path.equals("xx") || TextUtils.isEmpty(path)) {
                    go();
                } else {
                    IntentToActivity.intentToPlayView(PublishActivity.this, path, 1, type);
                }
                break;
            case R.id.text_set_fen_mian:
                picType = 0;
                setQuanXian();
                break;
            case R.id.text_product_type:
                linear_want_to_say.setVisibility(View.VISIBLE);
                text_product_type.setBackgroundResource(R.drawable.tag_choose);
                text_free_show.setBackgroundResource(R.drawable.tag_unchoose);
                tagType = 0;
                // The selector opens only after getProBrand has filled all three levels; until
                // then a wait toast is shown.
                if (productOneList.size() > 0 && productTwo.size() > 0 && productThree.size() > 0) {
                    if (productTypePopWindow != null) {
                        productTypePopWindow.showAtLocation((View) findViewById(R.id.text_product_type), Gravity.BOTTOM, 0, 0);
                    } else {
                        productTypePopWindow = new ProductTypePopWindow(PublishActivity.this, "", productOneList, productTwo, productThree, 0);
                        productTypePopWindow.showAtLocation((View) findViewById(R.id.text_product_type), Gravity.BOTTOM, 0, 0);
                        productTypePopWindow.setOnInterface(new ProductTypePopWindow.OnCitySelectorListener() {
                            @Override
                            public void onCitySelectorListener(String area, String areaId) {
                                // The pick is applied when either the name or the id is non-empty;
                                // the id stored as the view tag is what submission reads.
                                if (!TextUtils.isEmpty(area) || !TextUtils.isEmpty(areaId)) {
                                    text_product_type.setText(area);
                                    text_product_type.setTag(areaId);
                                }
                            }
                        });
                    }
                } else {
                    ShowToastUtils.showToast(PublishActivity.this, "正在获取全国城市数据，请稍后再试");
                }
                break;
            case R.id.text_free_show:
                linear_want_to_say.setVisibility(View.GONE);
                text_product_type.setBackgroundResource(R.drawable.tag_unchoose);
                text_free_show.setBackgroundResource(R.drawable.tag_choose);
                tagType = 1;
                break;
            case R.id.text_good:
                text_good.setBackgroundResource(R.drawable.tag_choose);
                text_bad.setBackgroundResource(R.drawable.tag_unchoose);
                wantSayContent = "good";
                break;
            case R.id.text_bad:
                text_good.setBackgroundResource(R.drawable.tag_unchoose);
                text_bad.setBackgroundResource(R.drawable.tag_choose);
                wantSayContent = "bad";
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.image_handle:
                // While an upload is pending, the tap only shows a toast and a loading dialog and
                // sends nothing.
                if (isPublishVideo) {
                    ShowToastUtils.showToast(PublishActivity.this, "视频正在发布，请耐心等待");
                    showDialog(PublishActivity.this);
                } else {
                    tag = "";
                    title = edit_title.getText().toString().trim();
                    content = edit_content.getText().toString().trim();
                    // Checks run in a fixed order, stopping at the first failure with a toast:
                    // cover, media, tag kind, then for product posts category and verdict, then
                    // title and description length.
                    if (!TextUtils.isEmpty(fengMianStr)) {
                        if (path.equals("xx")) {
                            ShowToastUtils.showToast(PublishActivity.this, "请添加视频后再提交");
                        } else {
                            if (tagType == 0) {
                                // The tag may be null when no category was picked yet;
                                // TextUtils.isEmpty treats null as empty, so the toast shows
                                // instead of a crash.
                                tag = (String) text_product_type.getTag();
                                if (TextUtils.isEmpty(tag)) {
                                    ShowToastUtils.showToast(PublishActivity.this, "请选择产品分类");
                                } else {
                                    if (TextUtils.isEmpty(wantSayContent)) {
                                        ShowToastUtils.showToast(PublishActivity.this, "请选择使用效果");
                                    } else {
                                        if (TextUtils.isEmpty(title)) {
                                            ShowToastUtils.showToast(PublishActivity.this, "请填写标题");
                                        } else {
                                            if (content.length() > 200) {
                                                ShowToastUtils.showToast(PublishActivity.this, "简介字数最多200字");
                                            } else {
                                                postFile();
                                            }
                                        }
                                    }
                                }
                            } else if (tagType == 1) {
                                tag = text_free_show.getText().toString().trim();
                                // Free-show posts never send a verdict, even if good or bad was
                                // tapped earlier.
                                wantSayContent = "";
                                if (TextUtils.isEmpty(title)) {
                                    ShowToastUtils.showToast(PublishActivity.this, "请填写标题");
                                } else {
                                    if (content.length() > 200) {
                                        ShowToastUtils.showToast(PublishActivity.this, "简介字数最多200字");
                                    } else {
                                        postFile();
                                    }
                                }
                            } else {
                                ShowToastUtils.showToast(PublishActivity.this, "请选择标签");
                            }
                        }
                    } else {
                        ShowToastUtils.showToast(PublishActivity.this, "请添加封面后再提交");
                    }
                }
                break;
        }
    }

    /**
     * 拍摄短视频
     */
    public void go() {
        // Records a 480 by 480 H.264 video between 1500 ms (1.5 times 1000) and 300000 ms long, at
        // 8 to 20 frames per second.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .doH264Compress(true)
                .smallVideoWidth(480)
                .smallVideoHeight(480)
                .recordTimeMax(300 * 1000)
                .maxFrameRate(20)
                .minFrameRate(8)
                .captureThumbnailsTime(1)
                .recordTimeMin((int) (1.5 * 1000))
                .build();
        // The recorder is told to open SmallVideoPlayerActivity by class name once recording ends.
        CacheVideoAndPicActivity.goSmallVideoRecorder(PublishActivity.this, SmallVideoPlayerActivity.class.getName(), config);
    }

    /*
    * 发布的时候上传文件
    * */
    private void postFile() {
        // Upload order is fixed: media first, cover second, then the local path of each grid
        // picture whose url is non-empty, which skips the placeholder.
        List<String> list = new ArrayList<>();
        list.add(path);
        list.add(fengMianStr);
        for (Pic pic : data) {
            if (!TextUtils.isEmpty(pic.getUrl())) {
                list.add(pic.getLocalUrl());
            }
        }

        int count = list.size();
        File[] files = new File[count];
        String[] fileName = new String[count];
        String[] fileOriName = new String[count];
        String[] fileType = new String[count];
        // Media kind sent to the server: 1 for a photo, 2 for a video, picked from type at index
        // 0.
        int flag = 1;
        for (int j = 0; j < count; j++) {
            if (j == 0) {
                if (!type.equals("pic")) {
                    files[0] = new File(list.get(0));
                    fileName[0] = "video";
                    fileOriName[0] = "video" + ".mp4";
                    fileType[0] = "video/mp4";
                    flag = 2;
                } else {
                    files[0] = new File(list.get(0));
                    fileName[0] = "photo";
                    fileOriName[0] = "photo" + ".jpg";
                    fileType[0] = "image/jpeg";
                    flag = 1;
                }
            } else {
                // The cover and grid pictures are numbered from zero after the media. For example,
                // a video, a cover and two pictures give count 4 and the part names video, image0
                // (the cover), image1 and image2, with flag 2.
                files[j] = new File(list.get(j));
                fileName[j] = "image" + (j - 1);
                fileOriName[j] = "image" + (j - 1) + ".jpg";
                fileType[j] = "image/jpeg";
            }
        }

        // Product posts pass the category tag as the last argument and an empty second one;
        // free-show posts do the reverse, so the tag lands in a different request field.
        if (tagType == 0) {
            // Request type 0 routes the reply to the publish branch of onItemResultClick.
            httpUtilsManager.postFileKeyValuePairAsync(true, 0, PublishActivity.this, CommunityPostMap.add(flag + "", "", wantSayContent, title, content, SharedPreferenceUtils.getUid(PublishActivity.this) + "", tag), Api.HTTP_HEADER + Api.ADD, files, fileName, fileOriName, fileType);
        } else {
            httpUtilsManager.postFileKeyValuePairAsync(true, 0, PublishActivity.this, CommunityPostMap.add(flag + "", tag, wantSayContent, title, content, SharedPreferenceUtils.getUid(PublishActivity.this) + "", ""), Api.HTTP_HEADER + Api.ADD, files, fileName, fileOriName, fileType);
        }

        showDialog(PublishActivity.this);
        // Set after sending so that repeated taps are refused until onItemResultClick clears it.
        isPublishVideo = true;
    }

    /*
        * 选择图片
        * */
    private void setQuanXian() {
        // picType was set by the caller just before: the cover button sets 0 and the grid
        // placeholder sets 1.
        if (picType == 0) {
            UpLoadPhoto.showCropBottomView(PublishActivity.this);
        } else {
            // This activity is registered as the receiver of the picked pictures, delivered to
            // onStringResult.
            UpLoadPhoto.setOnSingleOriginalPictureStringInterface(this);
            UpLoadPhoto.showMoreBottomView(PublishActivity.this, data);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent in) {
        if (resultCode == RESULT_OK) {
            // picType decides which handler consumes the result, so it must still hold the value
            // set before the picker opened.
            if (picType == 0) {
                CropperManager.getInstance().handlerResult(requestCode, resultCode, in);
            } else {
                UpLoadPhoto.upLoadOriginalPicture(requestCode, in, PublishActivity.this);
            }
        } else if (resultCode == BigPictureActivity.DELETE_PIC) {
            // The large-picture viewer returns the position to delete; a missing extra deletes
            // position 0.
            int deletePosition = in.getIntExtra("position", 0);
            data.remove(deletePosition);
            // After a deletion a full grid has room again, so the placeholder is appended unless
            // it is already last. For example, a full grid with no placeholder, after one picture
            // is deleted, gets the placeholder back at the end.
            if (!data.get(data.size() - 1).getName().equals("添加资料")) {
                Pic pic = new Pic();
                pic.setName("添加资料");
                pic.setUrl("");
                pic.setCanEdit(true);
                data.add(pic);
            }
            imgInforAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, in);
    }

    @Override
    public void onStringResult(List<UpImg> upImgs) {
        // An empty result changes nothing, so the placeholder stays in the grid.
        if (upImgs.size() != 0) {
            upImgList.clear();
            upImgList = upImgs;
            if (picType != 0) {
                // Only a tap on the last entry, the placeholder, removes it; the new pictures are
                // then appended and a placeholder re-added afterwards.
                if (picPosition == data.size() - 1) {
                    data.remove(picPosition);
                }
                for (int j = 0; j < upImgs.size(); j++) {
                    Pic pic = new Pic();
                    pic.setName("pic" + j);
                    pic.setUrl("file://" + upImgList.get(j).getPath());
                    pic.setLocalUrl(upImgList.get(j).getPath());
                    pic.setId(0);
                    pic.setNetUrl("");
                    data.add(pic);
                }
                // The placeholder returns only while there is room. For example, with [p1,
                // placeholder], a tap on position 1 and two pictures picked, the grid becomes [p1,
                // a, b] and the placeholder is appended only if 3 is below IMG_LARGEST_COUNT.
                if (data.size() < Constant.IMG_LARGEST_COUNT) {
                    Pic pic = new Pic();
                    pic.setName("添加资料");
                    pic.setUrl("");
                    pic.setCanEdit(true);
                    data.add(pic);
                }
                imgInforAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        UpLoadPhoto.deleteGallery();
        // Removes the recorder's whole cache folder when the screen closes, including any recorded
        // video at that location.
        File f = new File(VCamera.getVideoCachePath());
        if (f != null) {
            FileManager.delete(f);
        }
        super.onDestroy();
    }

    public void showDialog(Activity activity) {
        if (!activity.isFinishing()) {
            // A new dialog object replaces the field each time, so dissMissDialog reaches only the
            // most recently shown one.
            pDialog = new MyDialog();
            pDialog.showDialog(activity, activity.getResources().getString(R.string.loding_), false);
        }
    }

    public void dissMissDialog(Activity activity) {
        // Does nothing before any dialog was shown or once the activity is finishing.
        if (!activity.isFinishing() && pDialog != null) {
            pDialog.dissMissDialog();
        }
    }

    @Override
    public void onBitmapResult(String url) {
        if (!TextUtils.isEmpty(url)) {
            // An empty url leaves any earlier cover in place.
            fengMianStr = url;
            ImageLoader.getInstance().displayImage("file://" + url, image_fen_mian, options);
        }
    }

    @Override
    public Activity getActivity() {
        return PublishActivity.this;
    }

    @Override
    public CropperParams getParams_2() {
        // Crop parameters for the cover, built from 1 and 1.
        return new CropperParams(1, 1);
    }

    @Override
    public void onCropped(Uri uri) {
        Log.d("=====onCropped======", "======裁切成功=======" + uri);
        // The cropped file's path becomes the cover that submission requires and postFile uploads
        // second.
        fengMianStr = uri.getPath();
        ImageLoader.getInstance().displayImage("file://" + uri.getPath(), image_fen_mian, options);
    }

    @Override
    public void onCropCancel() {
        // A cancelled crop clears the cover, so submission is refused until a new one is cropped.
        fengMianStr = "";
    }

    @Override
    public void onCropFailed(String msg) {
        // A failed crop clears the cover the same way as a cancel; the failure message is not
        // shown.
        fengMianStr = "";
    }
}
