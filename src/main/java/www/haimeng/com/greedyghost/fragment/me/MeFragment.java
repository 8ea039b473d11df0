/*
 * Shows the signed-in user's profile inside MainActivity and offers profile editing, an update
 * check and sign-out. A user-info request of type ONE is posted on create and again each time the
 * fragment is unhidden, and the update button sends a request of type ZERO. Both answers return
 * through onItemResultClick, which routes by type to getUserInfo or updateVersion. getUserInfo
 * stores the JSON fields in the User singleton, renders the views from it, and keeps the birth
 * year in chooseTime for the edit screen. An update runs from the confirm dialog to deleting the
 * old APK, then the download, a signer check and finally the install intent.
 */
package www.haimeng.com.greedyghost.fragment.me;

import www.haimeng.com.greedyghost.Api.Api;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.autolayout.AutoLinearLayout;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.imageloaderoptions.SetDisplayImageOptions;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.model.User;
import www.haimeng.com.greedyghost.ui.MainActivity;
import www.haimeng.com.greedyghost.utils.GetTimeUtils;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.SysApplication;
import www.haimeng.com.greedyghost.utils.widget.AlertDialog;
import www.haimeng.com.greedyghost.widget.RoundImageView;

/**
 * 我---fragment
 */
public class MeFragment extends Fragment implements HttpUtilsManager.OnResultClickListener, View.OnClickListener {

    /**
     * Both constants are passed as the request type and matched again in onItemResultClick, so
     * they must stay distinct.
     */
    private static final int ONE = 1;//请求类型1=用户信息
    private static final int ZERO = 0;//请求类型0=update

    private TextView textUpdate;//更新app
    private TextView textLogin;//退出登录
    private AutoLinearLayout linear_edit_me;//点击编辑个人信息
    private View view;
    private HttpUtilsManager httpUtilsManager;
    private MainActivity mainActivity;//主Activity
    private ImageView image_edit;//编辑按钮
    private DisplayImageOptions options;//图片加载option
    private RoundImageView image_header_photo;//用户头像
    private TextView text_name;//名字
    private TextView text_zan;//获赞
    private TextView text_fans;//粉丝
    private ImageView image_sex;//用户性别
    private TextView text_personal_sign;//个性签名
    private TextView text_sex;//性别
    private TextView text_age;//年龄
    private TextView text_emotion;//感情
    private TextView text_occuption;//职业
    private TextView text_area;//地区
    /**
     * Stays 0 until a reply with a non-"null" birthday is parsed, so an edit click before that
     * passes 0 to the edit screen.
     */
    private int chooseTime;//出生年份

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.me_fragment, container, false);
        // init must run first because netWork and operateView check mainActivity and netWork uses
        // httpUtilsManager. initView must run before operateView, which attaches listeners to the
        // views it finds.
        init();

        initView();
        operateView();
        netWork();
        return view;
    }

    /**
     * fragment隐藏状态改变,重新显示时刷新
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the change to visible re-fetches the profile; hiding the fragment sends nothing.
        if (!hidden) {
            netWork();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * 网络请求
     */
    public void netWork() {
        // netWork is public, so a call before onCreateView has run init finds both fields null and
        // does nothing.
        if (httpUtilsManager != null && mainActivity != null) {
            // The URL is HTTP_HEADER + GET_USER + the stored uid + "&vcode=0", and the reply comes
            // back with type ONE.
            httpUtilsManager.postFileKeyValuePairAsync(false, ONE, mainActivity, null, Api.HTTP_HEADER + Api.GET_USER + SharedPreferenceUtils.getUid(mainActivity) + "&vcode=0", null, null, null, null);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getContext();
        httpUtilsManager = new HttpUtilsManager();
        // Registers this fragment as the receiver, so replies to both request types arrive in
        // onItemResultClick.
        httpUtilsManager.setOnResultClickInterface(this);

        //设置本地图片
        options = SetDisplayImageOptions.getDisplayImageOptions(R.drawable.header);
    }

    /**
     * 找ID
     */
    private void initView() {
        linear_edit_me = (AutoLinearLayout) view.findViewById(R.id.linear_edit_me);
        textUpdate = (TextView) view.findViewById(R.id.textUpdate);
        textLogin = (TextView) view.findViewById(R.id.textLogin);
        image_edit = (ImageView) view.findViewById(R.id.image_edit);
        image_header_photo = (RoundImageView) view.findViewById(R.id.image_header_photo);
        text_name = (TextView) view.findViewById(R.id.text_name);
        image_sex = (ImageView) view.findViewById(R.id.image_sex);
        text_zan = (TextView) view.findViewById(R.id.text_zan);
        text_fans = (TextView) view.findViewById(R.id.text_fans);
        text_personal_sign = (TextView) view.findViewById(R.id.text_personal_sign);
        text_sex = (TextView) view.findViewById(R.id.text_sex);
        text_age = (TextView) view.findViewById(R.id.text_age);
        text_emotion = (TextView) view.findViewById(R.id.text_emotion);
        text_occuption = (TextView) view.findViewById(R.id.text_occuption);
        text_area = (TextView) view.findViewById(R.id.text_area);
    }

    /**
     * 添加监听器
     */
    private void operateView() {
        textUpdate.setOnClickListener(this);
        textLogin.setOnClickListener(this);
        linear_edit_me.setClickable(true);
        linear_edit_me.setOnClickListener(this);
        image_edit.setOnClickListener(this);

        if (mainActivity != null) {
            // A uid above 0 counts as signed in, and exit stores 0, so after sign-out the edit row
            // is hidden.
            if (SharedPreferenceUtils.getUid(mainActivity) > 0) {
                linear_edit_me.setVisibility(View.VISIBLE);
            } else {
                linear_edit_me.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 点击监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Clicks are ignored when no MainActivity was obtained in init.
        if (mainActivity != null) {
            switch (view.getId()) {
                case R.id.linear_edit_me://个人信息

                    // Both edit entries open the same screen with chooseTime, the birth year from
                    // the last parsed reply.
                    IntentToActivity.intentToEditPersonalInfoActivity(mainActivity, chooseTime);
                    break;

                case R.id.image_edit://编辑个人信息

                    IntentToActivity.intentToEditPersonalInfoActivity(mainActivity, chooseTime);
                    break;

                case R.id.textUpdate://更新

                    // The reply arrives with type ZERO and is passed to updateVersion.
                    httpUtilsManager.getFileKeyValuePairAsync(true, ZERO, mainActivity, Api.HTTP_HEADER + Api.UPDATE_VERSION);
                    break;
                case R.id.textLogin://退出登录

                    exit();
                    break;
            }
        }
    }

    /**
     * 网络请求返回内容
     *
     * @param type      请求类型
     * @param isSuccess 返回成功或者失败
     * @param response  返回内容
     */
    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {
        try {
            // Failed requests are dropped without a message; only successful replies of a known
            // type are handled.
            if (isSuccess) {
                if (type == ZERO) {
                    // Update replies also re-apply the same uid rule as operateView to the edit
                    // row.
                    if (SharedPreferenceUtils.getUid(mainActivity) > 0) {
                        linear_edit_me.setVisibility(View.VISIBLE);
                    } else {
                        linear_edit_me.setVisibility(View.GONE);
                    }
                    //更新版本
                    updateVersion(response);
                } else if (type == ONE) {
                    //获取用户信息
                    getUserInfo(response);
                }
            }
        } catch (JSONException e) {
            // getString, getInt and getBoolean throw when a key is absent, so one missing field
            // stops the handler at that point, and whatever was already written to User or to the
            // views stays.
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     *
     * @param response 返回的内容
     * @throws JSONException
     */
    private void getUserInfo(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean isOk = jsonObject.getBoolean("isOk");
        if (isOk) {
            // Every field is written to User first and the views are then filled from User, so
            // User holds the new profile even if rendering stops later.
            JSONObject jsonData = jsonObject.getJSONObject("data");
            User.getInstance().setUserImg(jsonData.getString("userImg"));
            User.getInstance().setNickName(jsonData.getString("nickName"));
            User.getInstance().setSex(jsonData.getInt("sex"));
            User.getInstance().setZanTotal(jsonData.getString("ZanTotal"));
            User.getInstance().setFanTotal(jsonData.getString("FanTotal"));
            User.getInstance().setSignature(jsonData.getString("signature"));
            User.getInstance().setBirthday(jsonData.getString("birthday"));
            User.getInstance().setEmotional(jsonData.getString("emotional"));
            User.getInstance().setJob(jsonData.getString("job"));
            User.getInstance().setArea(jsonData.getString("area"));
            //设置昵称
            setText(text_name, User.getInstance().getNickName());
            //头像
            ImageLoader.getInstance().displayImage(User.getInstance().getUserImg(), image_header_photo, options);
            // Only 0 shows the girl icon and "女"; any other value, including an unexpected one,
            // shows the boy icon and "男".
            if (User.getInstance().getSex() == 0) {
                image_sex.setImageResource(R.drawable.icon_girl);
                text_sex.setText("女");
            } else {
                image_sex.setImageResource(R.drawable.icon_boy);
                text_sex.setText("男");
            }
            //获赞
            setText(text_zan, "获赞 " + User.getInstance().getZanTotal());
            //粉丝
            setText(text_fans, "粉丝 " + User.getInstance().getFanTotal());
            //个性签名
            setText(text_personal_sign, User.getInstance().getSignature());
            // A JSON null read with getString arrives as the literal string "null", so the age is
            // passed as "null" and setText shows "未设置".
            if (User.getInstance().getBirthday().equals("null")) {
                setText(text_age, "null");
            } else {
                // The current year is taken as the first four characters of
                // GetTimeUtils.getCurrentTime().
                int currentTime = Integer.parseInt(GetTimeUtils.getCurrentTime().substring(0, 4));

                // The birthday must be a plain whole-number year string, or Integer.parseInt
                // throws NumberFormatException.
                chooseTime = Integer.parseInt(User.getInstance().getBirthday());
                int showAge = currentTime - chooseTime;
                // A positive difference is lowered by one: a birth year Y and a current year Y+20
                // give 20, and 19 is shown. A difference of zero or below is shown unchanged.
                if (showAge > 0) {
                    showAge--;
                }

                setText(text_age, "" + showAge);
            }
            //感情
            setText(text_emotion, User.getInstance().getEmotional());
            //职业
            setText(text_occuption, User.getInstance().getJob());

            setText(text_area, User.getInstance().getArea());

        } else {
            // When isOk is false, the server's errorMessage is shown as a toast and no view
            // changes.
            ShowToastUtils.showToast(mainActivity, jsonObject.getString("errorMessage"));
        }
    }

    /**
     * 设置textview内容,如果为"null"则提示未设置
     *
     * @param textView
     * @param str
     */
    private void setText(TextView textView, String str) {
        // There are three outcomes: null or "" clears the view, the literal "null" shows "未设置",
        // and any other string is shown as it is.
        if (TextUtils.isEmpty(str)) {
            textView.setText("");
        } else {
            if (str.equals("null")) {
                textView.setText("未设置");
            } else {
                textView.setText(str);
            }
        }
    }


    /**
     * 检测版本
     *
     * @param response
     */
    public void updateVersion(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean isOk = jsonObject.getBoolean("isOk");
        if (isOk) {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            final String downUrl = jsonData.getString("downurl");
            // The code is read as a double and compared with 1.9. A code of 1.9 or 1.5 gives the
            // "already latest" toast, while 2.0 opens the update dialog.
            double code = jsonData.getDouble("code");
            //1.9为当前版本号
            if (1.9 >= code) {
                ShowToastUtils.showToast(getContext(), "已是最新版本，暂时无法更新");
            } else {
                update(downUrl);
            }
        } else {
            ShowToastUtils.showToast(getContext(), jsonObject.getString("errorMessage"));
        }
    }

    /**
     * 更新提示
     *
     * @param downUrl
     */
    private void update(final String downUrl) {
        // The host is cast to MainActivity again. The dialog is not cancelable and its negative
        // listener is empty, so the download starts only from the positive button.
        new AlertDialog((MainActivity) getContext()).builder().setTitle(
                "更新").setMsg("贪婪鬼有新版本了点击确定更新吧!")
                .setCancelable(false)
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                install(downUrl);
            }
        }).show();
    }

    /**
     * 安装新版本
     *
     * @param url
     */
    private void install(String url) {
        // The download starts only when the old file at LOAD_APK_PATH was removed or did not
        // exist. If delete fails, nothing further happens and no message is shown.
        if (deleteFile(Constant.LOAD_APK_PATH)) {
            downLoader(url);
        }
    }

    /**
     * 删除原apk
     *
     * @param fileName
     * @return
     */
    public boolean deleteFile(String fileName) {
        // A missing file returns true, so a path that was never written counts as cleared.
        File file = new File(fileName);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * 下载更新
     *
     * @param url
     */
    private void downLoader(final String url) {
        // A fresh HttpUtils is used for each download, separate from httpUtilsManager and its
        // result callback.
        HttpUtils httpUtils = new HttpUtils();
        // Resume is on and auto-rename off, so the file stays at the path checked below. Because
        // the path is deleted first, a resume normally has nothing to continue from.
        httpUtils.download(url, Constant.LOAD_APK_PATH, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                // The toast is shown as soon as the download begins.
                ShowToastUtils.showToast(getActivity(), "开始在后台静默下载新版本，更新成功之后，会替换掉当前版本");
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The APK is checked before it is offered for install. On a mismatch it is
                // deleted, so the next attempt starts from an empty path, and the same failure
                // toast as a network error is shown.
                if (!hasSameSigner(Constant.LOAD_APK_PATH)) {
                    deleteFile(Constant.LOAD_APK_PATH);
                    ShowToastUtils.showToast(getActivity(), "下载新版本失败");
                    return;
                }
                // The file is handed to the system package installer through ACTION_VIEW with the
                // APK MIME type. FLAG_ACTIVITY_NEW_TASK starts the installer as its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(Constant.LOAD_APK_PATH)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress values are passed on to the base class and not shown.
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                ShowToastUtils.showToast(getContext(), "quxiao");
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failures give the same toast as a signer mismatch, so the two cases look
                // alike to the user.
                ShowToastUtils.showToast(getActivity(), "下载新版本失败");
            }
        });
    }

    /**
     * 校验下载的apk与当前应用包名及签名一致
     *
     * @param apkPath
     * @return
     */
    private boolean hasSameSigner(String apkPath) {
        // If the fragment is detached by the time the download finishes, there is no context and
        // the APK is treated as not matching.
        Context context = getContext();
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // An archive that cannot be read, carries no signatures, or declares a different package
        // name than the running app is rejected before any signature is compared.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The installed app's signatures are read under the running app's own package name; a
            // null array counts as no match.
            if (installed.signatures == null) {
                return false;
            }
            // Both arrays are compared as sets, so order does not matter but the members must
            // match exactly. For example, installed {A} and archive {A, B} give false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the running package cannot be found by name, the APK is treated as not matching.
            return false;
        }
    }

    /**
     * 退出当前用户
     */
    private void exit() {
        new AlertDialog((MainActivity) getContext()).builder().setTitle("退出登录").setMsg("是否确定要退出？")
                .setCancelable(false)
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The uid is reset to 0 before exitAll runs, which is the value the uid > 0 checks
                // treat as signed out.
                SharedPreferenceUtils.saveUid(getContext(), 0);
                SysApplication.getInstance().exitAll();
            }
        }).show();
    }
}
