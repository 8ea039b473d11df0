/*
 * Shows a user's profile loaded from the server and lets the viewer follow or unfollow that user.
 * onCreate reads the target id, wires the views and sends a request tagged ZERO. The shared
 * HttpUtilsManager reports every reply to onItemResultClick with its tag: ZERO goes to
 * getUserInfo, which fills the views, and ONE goes to the follow toggle. isFocus holds the follow
 * state. getUserInfo sets it from the server's isFriend, and a successful toggle flips it and then
 * reloads the profile.
 */
package www.haimeng.com.greedyghost.ui.persionalinfo;

import www.haimeng.com.greedyghost.Api.Api;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import www.haimeng.com.greedyghost.Api.CommunityPostMap;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.autolayout.AutoRelativeLayout;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.GetTimeUtils;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;
import www.haimeng.com.greedyghost.widget.RoundImageView;

/**
 * 其他人/自己的信息
 */

public class OtherPersonInfoActivity extends BaseActivity implements View.OnClickListener,HttpUtilsManager.OnResultClickListener{


    //header
    private ImageView image_back;//返回
    private TextView text_title;//标题

    private RoundImageView image_header_photo;//头像
    private TextView text_name;//名字
    private ImageView image_sex;//性别
    private TextView text_zan;//获赞
    private TextView text_fans;//粉丝
    private TextView text_personal_sign;//个性签名

    private TextView text_age;//年龄
    private TextView text_emotion;//情感

    private TextView text_occuption;//职业
    private TextView text_area;//地区

    private ImageView image_focus;//关注按钮
    /**
     * Decides what a click on image_focus sends ("-1" while true, "1" while false) and which focus
     * drawable is shown; getUserInfo overwrites it after every profile load.
     */
    private boolean isFocus = false;//关注


    /**
     * Request tags passed to postFileKeyValuePairAsync and handed back as type in
     * onItemResultClick: ZERO marks a profile load and ONE marks a follow toggle.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    /**
     * Id of the user being shown, replaced in getData by the "id" extra; it is both the vcode
     * parameter of the profile URL and the target of the follow request.
     */
    private String code = "0";

    private AutoRelativeLayout linear_header;

    private HttpUtilsManager httpUtilsManager;
    private DisplayImageOptions options;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_person_info);
        // The order matters: getData sets code before operateView and netWork read it, init
        // creates httpUtilsManager before netWork uses it, and initView finds the views that
        // operateView configures.
        getData();
        init();
        initView();
        operateView();

        netWork();
    }

    private void netWork() {
        // The profile URL carries the stored uid followed by "&vcode=" and the target id, and
        // sends no key-value map; the reply comes back through onItemResultClick with type ZERO.
        httpUtilsManager.postFileKeyValuePairAsync(false,ZERO,OtherPersonInfoActivity.this,null, Api.HTTP_HEADER + Api.GET_USER + SharedPreferenceUtils.getUid(this) +"&vcode="+code,null,null,null,null);

    }

    private void getData() {
        code = getIntent().getStringExtra("id");
    }


    private void init() {
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);
        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.header);
    }

    private void initView() {

        linear_header = (AutoRelativeLayout) findViewById(R.id.relative_layout);
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        image_header_photo = (RoundImageView) findViewById(R.id.image_header_photo);
        text_name = (TextView) findViewById(R.id.text_name);
        image_sex = (ImageView) findViewById(R.id.image_sex);
        text_zan = (TextView) findViewById(R.id.text_zan);
        text_fans = (TextView) findViewById(R.id.text_fans);
        text_personal_sign = (TextView) findViewById(R.id.text_personal_sign);

        text_age = (TextView) findViewById(R.id.text_age);
        text_emotion = (TextView) findViewById(R.id.text_emotion);

        text_occuption = (TextView) findViewById(R.id.text_occuption);
        text_area = (TextView) findViewById(R.id.text_area);

        image_focus = (ImageView) findViewById(R.id.image_handle);


    }


    private void operateView() {
        AutoRelativeLayout.LayoutParams params = (AutoRelativeLayout.LayoutParams) image_focus.getLayoutParams();
        params.width = UnitTransformUtil.dip2px(this, 90);
        params.height = UnitTransformUtil.dip2px(this, 30);
        image_focus.setLayoutParams(params);

        image_focus.setOnClickListener(this);

        linear_header.setBackgroundColor(getResources().getColor(R.color.zfb331f));
        image_back.setImageResource(R.drawable.btn_back_white);
        image_back.setVisibility(View.VISIBLE);
        image_back.setOnClickListener(this);
        // Prefixing "" turns the stored uid into a string so it can be compared with code; for
        // example uid 15 and code "15" select the personal title, and any other id selects the
        // other-user title.
        String mCode = "" + SharedPreferenceUtils.getUid(this);
        if (code.equals(mCode.trim())){
            text_title.setText(getResources().getString(R.string.personal_info_show));
        }else{
            text_title.setText(getResources().getString(R.string.other_info_show));
        }

        text_title.setTextColor(getResources().getColor(R.color.zffffff));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_handle:
                String flag;
                // Already following means the click sends "-1" to undo it; otherwise it sends "1".
                // The reply arrives with type ONE.
                if (isFocus) {
                    flag = "-1";
                } else {
                    flag = "1";
                }
                httpUtilsManager.postFileKeyValuePairAsync(false, ONE, OtherPersonInfoActivity.this, CommunityPostMap.friend(code,SharedPreferenceUtils.getUid(this)+"",flag,code),Api.HTTP_HEADER + Api.FRIEND,null,null,null,null);
                break;
        }
    }


    @Override
    public void onItemResultClick(int type, boolean isSuccess, String result) {
        // Failed requests are dropped without feedback, and a JSONException from either branch is
        // only printed.
        if (isSuccess) {
            try {
                if (type == ZERO) {
                    getUserInfo(result);
                } else if (type == ONE) {
                    // State changes only when JsonSameModel.update returns 1. The drawable is
                    // swapped at once, then netWork reloads the profile so the counts refresh and
                    // isFocus is set again from isFriend.
                    if (JsonSameModel.update(this, result) == 1) {
                        if (isFocus) {
                            image_focus.setImageResource(R.drawable.focus_);
                            isFocus = false;
                        } else {
                            isFocus = true;
                            image_focus.setImageResource(R.drawable.focus);
                        }
                        this.netWork();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void getUserInfo(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // getBoolean throws JSONException when "isOk" is missing or not a boolean;
        // onItemResultClick catches it.
        boolean isOk = jsonObject.getBoolean("isOk");
        if (isOk) {
            JSONObject jsonData = jsonObject.getJSONObject("data");

            ImageLoader.getInstance().displayImage(jsonData.getString("userImg"), image_header_photo, options);
            setText(text_name, jsonData.getString("nickName"));
            // Only 0 selects the girl icon; every other number selects the boy icon.
            if (jsonData.getInt("sex")==0){
                image_sex.setImageResource(R.drawable.icon_girl);
            }else{
                image_sex.setImageResource(R.drawable.icon_boy);
            }
            setText(text_zan,"获赞 "+jsonData.getString("ZanTotal"));
            setText(text_fans,"粉丝 "+jsonData.getString("FanTotal"));
            setText(text_personal_sign,jsonData.getString("signature"));

            //年龄
            int currentTime = Integer.parseInt(GetTimeUtils.getCurrentTime().substring(0, 4));

            // org.json getString renders a JSON null as the text "null", so a missing birthday
            // reaches setText as "null" and shows as "未设置".
            if (jsonData.getString("birthday").equals("null")) {
                setText(text_age, "null");
            } else {
                // birthday is parsed as a whole year. A positive difference is reduced by one: a
                // difference of 25 shows 24. A difference of 0 or less is shown unchanged.
                int chooseTime = Integer.parseInt(jsonData.getString("birthday"));
                int showAge = currentTime - chooseTime;
                if (showAge > 0){
                    showAge = showAge - 1;
                }
                setText(text_age,showAge+"");
            }


            setText(text_emotion,jsonData.getString("emotional"));
            setText(text_occuption,jsonData.getString("job"));
            setText(text_area,jsonData.getString("area"));
            // Syncing isFocus and the drawable with the server here keeps the next click sending
            // the right flag.
            if (jsonData.getBoolean("isFriend")){
                image_focus.setImageResource(R.drawable.focus);
                isFocus = true;
            }else{
                image_focus.setImageResource(R.drawable.focus_);
                isFocus = false;
            }
            image_focus.setClickable(true);

        } else {
            ShowToastUtils.showToast(this, jsonObject.getString("errorMessage"));
        }

    }



    /**
     * Empty or null text clears the view, the literal "null" shows "未设置", and any other text is
     * shown as given.
     */
    private void setText(TextView textView, String str) {
        if (TextUtils.isEmpty(str)) {
            textView.setText("");
        } else {
            if (str.equals("null")) {
                textView.setText("未设置");
            }else{
                textView.setText(str);
            }
        }
    }







}
