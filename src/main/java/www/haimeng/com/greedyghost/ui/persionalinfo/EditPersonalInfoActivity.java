/*
 * Lets the signed-in user edit their profile: nickname, signature, sex, birth year, emotional
 * state, job, area and header photo. onCreate runs init, getData, initView and operateView in that
 * order: listeners first, then picker data and the starting birth year, then view lookup, then
 * filling the views from the User singleton. Clicks on the rows open pickers whose callbacks write
 * back into the TextViews, into chooseTime and into isBoy. The save button makes updateUser read
 * those views and fields and send one multipart request. onItemResultClick closes the screen when
 * JsonSameModel.update returns 1.
 */
package www.haimeng.com.greedyghost.ui.persionalinfo;

import www.haimeng.com.greedyghost.Api.Api;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.haimeng.com.greedyghost.Api.CommunityPostMap;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.autolayout.AutoLinearLayout;
import www.haimeng.com.greedyghost.autolayout.AutoRelativeLayout;
import www.haimeng.com.greedyghost.choosearea.CityPickerPopWindow;
import www.haimeng.com.greedyghost.choosearea.DatePickerPopWindow;
import www.haimeng.com.greedyghost.choosearea.Info;
import www.haimeng.com.greedyghost.choosearea.SinglePickerPopWindow;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.model.User;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.GetTimeUtils;
import www.haimeng.com.greedyghost.utils.KeyCodeUtils;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.localpicture.UpLoadPhoto;
import www.haimeng.com.greedyghost.widget.RoundImageView;

/**
 * Acts as its own HTTP result listener, click listener and cropped-photo listener, so every
 * callback lands in this one instance and shares its fields.
 */
public class EditPersonalInfoActivity extends BaseActivity implements HttpUtilsManager.OnResultClickListener,
        View.OnClickListener,UpLoadPhoto.OnSingleCropPictureBitmapListener{

    private AutoRelativeLayout linear_header;       //标题
    private ImageView image_back;                   //返回键
    private TextView text_title;                    //标题名字
    private ImageView image_ok;                     //保存键

    private RoundImageView image_header_photo;      //头像
    private EditText edit_name;                  //昵称
    private ImageView image_sex;                    //性别

    private TextView text_zan;                      //获赞数量
    private TextView text_fans;                     //粉丝数量

    private EditText edit_personal_sign;         //个性签名

    private ImageView image_boy_choose;             //男
    private ImageView image_girl_choose;            //女

    private TextView text_age;                      //年龄
    private TextView text_emotion;                  //情感状态
    private EditText edit_occuption;             //职业

    private TextView text_area;                     //地区

    private AutoLinearLayout linear_boy,linear_girl,linear_age,linear_emotion,linear_area;//性别、年龄、情感状态、地区

    /**
     * Local path of a newly cropped header photo; it stays null until onBitmapResult runs, and
     * while it is null updateUser sends no file.
     */
    private String headerUrl = null;
    private HttpUtilsManager httpUtilsManager;

    /**
     * True means male, matching the sex value 1 that updateUser sends; false means female, sent as
     * 0.
     */
    private boolean isBoy = false;
    private DisplayImageOptions options;

    private SinglePickerPopWindow emotionSinglePickerPopWindow = null;
    /**
     * Labels for the emotional-state picker; getData wraps each one in an Info whose id is its
     * index, "0" to "3".
     */
    private static final String[] emoionStr = {"保密","单身","恋爱","已婚"};


    private List<Info> emotionList = new ArrayList<>();

    private List<Info> province_list = new ArrayList<>();
    /**
     * Keyed by province name; each value is that province's city list.
     */
    private HashMap<String,List<Info>> city_map = new HashMap<>();
    /**
     * Keyed by city name only, so a city name that appears under two provinces keeps only the area
     * list parsed last.
     */
    private HashMap<String,List<Info>> country_map = new HashMap<>();
    /**
     * Holds the parsed asset only between initJsonData and initJsonDatas, which sets it back to
     * null once the lists are built.
     */
    private JSONObject mJsonObj;

    private CityPickerPopWindow cityPickerPopWindow = null;

    /**
     * Birth year that updateUser sends; the intent extra, the stored birthday or the date picker
     * can each overwrite it.
     */
    private int chooseTime = ZERO;
    private static final int ZERO = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_info);

        init();
        getData();
        initView();
        operateView();
    }

    /**
     * Registers the callbacks before any request or photo pick can start, and builds image options
     * that fall back to the default header drawable.
     */
    private void init(){
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);

        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.header);
        
        // Registered here so that onBitmapResult can receive the path of the cropped picture.
        UpLoadPhoto.setOnSingleCropPictureBitmapInterface(this);
    }

    /**
     * A missing or zero "age" extra falls back to the year part of the current time. operateView
     * may replace this value again when the stored birthday is set.
     */
    private void getData(){
        chooseTime = getIntent().getIntExtra("age",ZERO);

        if(chooseTime == ZERO){
            // Parses the first four characters of the current time string as an int; the age math
            // elsewhere treats that number as the year.
            chooseTime = Integer.parseInt(GetTimeUtils.getCurrentTime().substring(0,4));
        }

        // Order matters: initJsonDatas reads the object that initJsonData parses.
        initJsonData();
        initJsonDatas();

        for (int i = 0; i < emoionStr.length; i++) {
            Info info = new Info();
            info.setId(""+i);
            info.setCity_name(emoionStr[i]);
            emotionList.add(info);
        }

    }

    /**
     * Reads the whole city.json asset in 1 KB chunks into memory, then decodes the bytes as GBK
     * before parsing. Any IO or JSON error is only printed, and mJsonObj keeps its earlier value.
     */
    private  void initJsonData() {
        try {
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            InputStream is = getAssets().open("city.json");
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                sb.write(buf, 0, len);
            }
            is.close();
            mJsonObj = new JSONObject(sb.toString("GBK"));
        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the "citylist" array into three structures: the province list, a province-to-cities
     * map and a city-to-areas map. Every Info uses the same name for both id and display name. The
     * collections are cleared first so a repeated call does not duplicate entries. A JSON error
     * stops the walk and keeps whatever was built so far.
     */
    private  void initJsonDatas() {
        province_list.clear();
        city_map.clear();
        country_map.clear();

        try {
            JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String province = jsonP.getString("name");
                JSONArray jsonCs = jsonP.getJSONArray("city");
                List<Info> cityList = new ArrayList<>();
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonC = jsonCs.getJSONObject(j);
                    String city = jsonC.getString("name");

                    Info info = new Info();
                    info.setId(city);
                    info.setCity_name(city);
                    cityList.add(info);

                    JSONArray jsonAs = jsonC.getJSONArray("area");
                    List<Info> countryList = new ArrayList<>();
                    for (int k = 0; k < jsonAs.length(); k++) {
                        String country = jsonAs.getString(k);
                        Info info3 = new Info();
                        info3.setId(country);
                        info3.setCity_name(country);
                        countryList.add(info3);
                    }
                    country_map.put(city,countryList);
                }

                Info info = new Info();
                info.setId(province);
                info.setCity_name(province);
                province_list.add(info);
                city_map.put(province,cityList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mJsonObj = null;
    }

    private void initView(){
        linear_header = (AutoRelativeLayout) findViewById(R.id.relative_layout);
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        image_ok = (ImageView) findViewById(R.id.image_handle);

        image_header_photo = (RoundImageView) findViewById(R.id.image_header_photo);
        edit_name = (EditText) findViewById(R.id.text_name);
        image_sex = (ImageView) findViewById(R.id.image_sex);

        text_zan = (TextView) findViewById(R.id.text_zan);
        text_fans = (TextView) findViewById(R.id.text_fans);

        edit_personal_sign = (EditText) findViewById(R.id.text_personal_sign);

        image_boy_choose = (ImageView) findViewById(R.id.image_boy_choose);
        image_girl_choose = (ImageView) findViewById(R.id.image_girl_choose);

        text_age = (TextView) findViewById(R.id.text_age);
        text_emotion = (TextView) findViewById(R.id.text_emotion);
        edit_occuption = (EditText) findViewById(R.id.edit_occuption);

        text_area = (TextView) findViewById(R.id.text_area);

        linear_boy = (AutoLinearLayout) findViewById(R.id.linear_boy);
        linear_girl = (AutoLinearLayout) findViewById(R.id.linear_girl);
        linear_age = (AutoLinearLayout) findViewById(R.id.linear_age);
        linear_emotion = (AutoLinearLayout) findViewById(R.id.linear_emotion);
        linear_area = (AutoLinearLayout) findViewById(R.id.linear_area);

    }

    /**
     * Fills the header bar and every field from User.getInstance(), then wires the click targets.
     * This has to run after initView because every view reference used here is found there.
     */
    private void operateView(){
        linear_header.setBackgroundColor(getResources().getColor(R.color.zfb331f));
        image_back.setImageResource(R.drawable.btn_back_white);
        image_back.setOnClickListener(this);
        text_title.setText(getResources().getString(R.string.edit_personal_info));
        text_title.setTextColor(getResources().getColor(R.color.zffffff));
        image_ok.setImageResource(R.drawable.btn_ok_white);
        image_ok.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(User.getInstance().getUserImg(),image_header_photo,options);
        // Starts with an empty hint. setEdit may then show the "not set" hint for a literal "null"
        // nickname, and the watcher below resets the hint once the text changes.
        edit_name.setHint("");
        setEdit(edit_name, User.getInstance().getNickName());
        // Sex 0 is read as female and any other value as male.
        if(User.getInstance().getSex() == 0){
            image_sex.setImageResource(R.drawable.icon_girl);
            isBoy = false;
        }else{
            image_sex.setImageResource(R.drawable.icon_boy);
            isBoy = true;
        }
        setText(text_zan,"获赞 "+User.getInstance().getZanTotal());
        setText(text_fans, "粉丝 " + User.getInstance().getFanTotal());

        setEdit(edit_personal_sign, User.getInstance().getSignature());

        // The stored birthday is either the string "null" or a year number. For "null", setText
        // only sets a hint and leaves the text empty, so updateUser later sends an empty birthday.
        if(User.getInstance().getBirthday().equals("null")){
            setText(text_age,"null");
        }else{
            int currentTime = Integer.parseInt(GetTimeUtils.getCurrentTime().substring(0, 4));
            chooseTime = Integer.parseInt(User.getInstance().getBirthday());

            // The displayed age is the year difference minus one whenever that difference is
            // positive. A gap of 30 years shows 29, a gap of 1 shows 0, and a gap of 0 stays 0.
            int showAge = (currentTime - chooseTime);
            if(showAge > 0){
                showAge = showAge - 1;
            }

            setText(text_age, ""+showAge);
        }
        setText(text_emotion, User.getInstance().getEmotional());
        setEdit(edit_occuption, User.getInstance().getJob());
        setText(text_area, User.getInstance().getArea());

        linear_boy.setClickable(true);
        linear_girl.setClickable(true);
        linear_age.setClickable(true);
        linear_emotion.setClickable(true);
        linear_area.setClickable(true);
        linear_boy.setOnClickListener(this);
        linear_girl.setOnClickListener(this);
        linear_age.setOnClickListener(this);
        linear_emotion.setOnClickListener(this);
        linear_area.setOnClickListener(this);

        // Only the selected indicator is set here; the other one keeps the image it has in the
        // layout.
        if(isBoy){
            image_boy_choose.setImageResource(R.drawable.sex_choose);
        }else{
            image_girl_choose.setImageResource(R.drawable.sex_choose);
        }

        image_header_photo.setOnClickListener(this);

        //对编辑框的监听，实时性监听
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if(str.length() > 0){
                    edit_name.setHint("");
                }else{
                    edit_name.setHint(getResources().getString(R.string.please_input_ni_cheng));
                }
            }
        });
    }

    /**
     * Handles three cases: empty or null input clears the text; the literal string "null" leaves
     * the text alone and shows a "not set" hint; anything else becomes the text.
     */
    private void setText(TextView textView,String str){
        if(TextUtils.isEmpty(str)){
            textView.setText("");
        }else{
            if(str.equals("null")){
                textView.setHint("未设置");
            }else{
                textView.setText(str);
            }
        }
    }

    /**
     * Same three-way rule as setText, applied to EditText fields.
     */
    private void setEdit(EditText textView,String str){
        if(TextUtils.isEmpty(str)){
            textView.setText("");
        }else{
            if(str.equals("null")){
                textView.setHint("未设置");
            }else{
                textView.setText(str);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs on every touch that reaches the activity itself, before the default handling.
        KeyCodeUtils.cancleKeyCode(this);
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Runs before every click is dispatched, so each row tap goes through KeyCodeUtils first.
        KeyCodeUtils.cancleKeyCode(this);
        switch(view.getId()){
            case R.id.image_header_photo:
                UpLoadPhoto.showBottomView(this);
                break;
            case R.id.linear_boy:
                // Updates the indicators only when the state actually changes, so a second tap on
                // the selected option does nothing.
                if(!isBoy){
                    image_boy_choose.setImageResource(R.drawable.sex_choose);
                    image_girl_choose.setImageResource(R.drawable.sex_unchoose);
                    isBoy = true;

                    image_sex.setImageResource(R.drawable.icon_boy);
                }
                break;
            case R.id.linear_girl:
                if(isBoy){
                    image_boy_choose.setImageResource(R.drawable.sex_unchoose);
                    image_girl_choose.setImageResource(R.drawable.sex_choose);
                    isBoy = false;

                    image_sex.setImageResource(R.drawable.icon_girl);
                }
                break;
            // A new date picker is built on every tap, using the current moment formatted as
            // yyyyMMddHHmmss.
            case R.id.linear_age:
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
                DatePickerPopWindow datePickerPopWindow = new DatePickerPopWindow(this,
                        df.format(date), Constant.BIRTHDAY, 100,
                        getResources().getString(R.string.birtyday));
                datePickerPopWindow.showAtLocation(
                        (View) findViewById(R.id.linear_age),
                        Gravity.BOTTOM, ZERO, ZERO);
                datePickerPopWindow.setOnInterface(new DatePickerPopWindow.OnTimeSelectorListener() {
                    @Override
                    public void onTimeSelectorListener(String timeStamp, String time) {
                        if (!TextUtils.isEmpty(timeStamp) || !TextUtils.isEmpty(time)) {
                            int currentTime = Integer.parseInt(GetTimeUtils.getCurrentTime().substring(0, 4));
                            // Only the year part of the picked time is kept. It becomes
                            // chooseTime, the value updateUser sends, and the age shown uses the
                            // same minus-one rule as operateView.
                            chooseTime = Integer.parseInt(time.substring(0,4));

                            int showAge = (currentTime - chooseTime);
                            if(showAge > 0){
                                showAge = showAge - 1;
                            }

                            text_age.setText(""+showAge);
                        }
                    }
                });
                break;
            case R.id.linear_emotion:
                // The popup is created on the first tap and reused after that, so its selection
                // listener is attached only once.
                if (emotionList.size() > 0) {
                    if (emotionSinglePickerPopWindow != null) {
                        emotionSinglePickerPopWindow
                                .showAtLocation(
                                        (View) findViewById(R.id.linear_emotion),
                                        Gravity.BOTTOM,
                                        ZERO,
                                        ZERO);

                    } else {
                        emotionSinglePickerPopWindow = new SinglePickerPopWindow(
                                this, "", emotionList);
                        emotionSinglePickerPopWindow
                                .showAtLocation(
                                        (View) findViewById(R.id.linear_emotion),
                                        Gravity.BOTTOM,
                                        ZERO,
                                        ZERO);
                        emotionSinglePickerPopWindow
                                .setOnInterface(new SinglePickerPopWindow.OnCitySelectorListener() {

                                    @Override
                                    public void onCitySelectorListener(
                                            String area, String areaId) {
                                        if (!TextUtils.isEmpty(area)
                                                || !TextUtils.isEmpty(areaId)) {
                                            // Writes the chosen label straight into the view;
                                            // updateUser reads the emotion back from this
                                            // TextView.
                                            text_emotion.setText(area);
                                        }
                                    }
                                });
                    }
                } else {
                    ShowToastUtils.showToast(this,"数据没有请求到");
                }
                break;
            case R.id.linear_area:
                // Needs all three collections from initJsonDatas to be non-empty; otherwise it
                // shows a toast asking the user to retry.
                if (province_list.size() > 0 && city_map.size() > 0
                        && country_map.size() > 0) {
                    if (cityPickerPopWindow != null) {
                        cityPickerPopWindow.showAtLocation(
                                (View) findViewById(R.id.linear_age),
                                Gravity.BOTTOM, 0, 0);

                    } else {
                        // Created on first use and reused later, like the emotion picker, so the
                        // listener below is attached once.
                        cityPickerPopWindow = new CityPickerPopWindow(this,
                                "", province_list,
                                city_map, country_map, ZERO);
                        cityPickerPopWindow.showAtLocation(
                                (View) findViewById(R.id.linear_area),
                                Gravity.BOTTOM, 0, 0);
                        cityPickerPopWindow
                                .setOnInterface(new CityPickerPopWindow.OnCitySelectorListener() {

                                    @Override
                                    public void onCitySelectorListener(
                                            String area, String areaId) {
                                        if (!TextUtils.isEmpty(area)
                                                || !TextUtils.isEmpty(areaId)) {
                                            // updateUser sends this TextView's text as the area.
                                            text_area.setText(area);
                                        }
                                    }
                                });
                    }
                } else {
                    ShowToastUtils.showToast(this,"正在获取全国城市数据，请稍后再试");
                }
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.image_handle:
                updateUser();
                break;
        }
    }

    /**
     * Builds the multipart upload. The four file arrays hold one entry each, the photo under the
     * form field "image" as userPhoto.jpg with type image/jpeg, only when headerUrl is set;
     * otherwise all four are null.
     */
    private void updateUser(){
        File[] files = null;
        String[] fileName = null,fileOriName = null,fileType = null;
        if(!TextUtils.isEmpty(headerUrl)){
            files = new File[1];
            fileName = new String[1];
            fileOriName = new String[1];
            fileType = new String[1];

            files[0] = new File(headerUrl);
            fileName[0] = "image";
            fileOriName[0] = "userPhoto.jpg";
            fileType[0] = "image/jpeg";
        }

        // All text values are trimmed, so a value made only of spaces is sent as an empty string.
        String nickName = edit_name.getText().toString().trim();
        String sign = edit_personal_sign.getText().toString().trim();
        String job = edit_occuption.getText().toString().trim();
        int sex = 0;
        if(isBoy){
            sex = 1;
        }
        String emotion = text_emotion.getText().toString().trim();
        String area = text_area.getText().toString().trim();

        // The birth year is sent only when the age TextView has text. An age shown only as a hint
        // counts as empty, so "" is sent. The URL is the API base plus the update path plus the
        // stored uid. The result comes back to onItemResultClick because init registered this
        // activity.
        httpUtilsManager.postFileKeyValuePairAsync(true, 0, this,
                CommunityPostMap.update(nickName, sign, "" + sex, job, TextUtils.isEmpty(text_age.getText()) ? "" : ""+chooseTime,
                        emotion, area),
                Api.HTTP_HEADER + Api.UPDATE
                        + SharedPreferenceUtils.getUid(this), files, fileName, fileOriName, fileType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are passed to UpLoadPhoto; cancelled picks leave headerUrl
        // unchanged.
        if(resultCode == RESULT_OK){
            UpLoadPhoto.upLoadCropPicture(requestCode,data,this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBitmapResult(String url) {
        if(!TextUtils.isEmpty(url)){
            headerUrl = url;
            ImageLoader.getInstance().displayImage("file://"+url, image_header_photo, options);
        }

    }

    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {
        try {
            int result = JsonSameModel.update(this,response);
            if(result == 1){
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, while the activity is still alive.
        UpLoadPhoto.deleteGallery();
        super.onDestroy();
    }
}
