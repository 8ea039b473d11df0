/*
 * Static navigation helpers. Each one builds an explicit Intent, attaches extras under fixed keys,
 * and starts the target screen from the given activity. intentToMain and intentToWelcome also
 * finish the caller. intentToDetailsActivity and intentToBigPicture start for a result, so their
 * answers come back to the caller's onActivityResult with request codes Constant.H_245 and 0.
 * intentToOutSide opens a URL through an implicit VIEW intent, but only after checking that some
 * activity can handle it.
 */
package www.haimeng.com.greedyghost.intent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.ui.MainActivity;
import www.haimeng.com.greedyghost.ui.bigpicture.BigPictureActivity;
import www.haimeng.com.greedyghost.ui.brands.BrandsActivity;
import www.haimeng.com.greedyghost.ui.brands.BrandsTypeActivity;
import www.haimeng.com.greedyghost.ui.brands.MoreBrandsTypeActivity;
import www.haimeng.com.greedyghost.ui.details.DetailsActivity;
import www.haimeng.com.greedyghost.ui.forgetpassword.ForgetPasswordActivity;
import www.haimeng.com.greedyghost.ui.loginandregister.LoginActivity;
import www.haimeng.com.greedyghost.ui.loginandregister.RegisterActivity;
import www.haimeng.com.greedyghost.ui.persionalinfo.EditPersonalInfoActivity;
import www.haimeng.com.greedyghost.ui.persionalinfo.OtherPersonInfoActivity;
import www.haimeng.com.greedyghost.ui.publish.PublishActivity;
import www.haimeng.com.greedyghost.ui.publish.VideoAndPicActivity;
import www.haimeng.com.greedyghost.ui.publish.VideoPlayerActivity;
import www.haimeng.com.greedyghost.ui.splash.WelcomeActivity;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;

public class IntentToActivity {

    /**
     * 尝试外部跳转
     */
    public static boolean intentToOutSide(Activity activity, String urlString) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(urlString);
        intent.setData(content_url);

        // Resolving first avoids the ActivityNotFoundException that startActivity throws when no
        // app handles the URI. In that case the user sees a toast and the caller receives false.
        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, android.content.pm.PackageManager.GET_INTENT_FILTERS);

        if (resolveInfoList != null && resolveInfoList.size() != 0) {
            activity.startActivity(intent);
            return true;
        } else {
            ShowToastUtils.showToast(activity, "\u5f53\u524d\u624b\u673a\u8fd8\u6ca1\u6709\u5b89\u88c5\u6d4f\u89c8\u5668\uff0c\u65e0\u6cd5\u6253\u5f00web\u9875\u9762");
            return false;
        }
    }

    public static void intentToMain(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
        // Finishing removes the caller from the back stack, so pressing back in the new screen
        // does not return to it.
        activity.finish();

    }

    public static void intentToWelcome(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WelcomeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void intentToLogin(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);

    }

    public static void intentToRegister(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    public static void intentToForgetPassword(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ForgetPasswordActivity.class);
        activity.startActivity(intent);

    }


    /**
     * 跳转到编辑个人信息界面
     */
    public static void intentToEditPersonalInfoActivity(Activity activity, int age) {
        Intent intent = new Intent();
        intent.setClass(activity, EditPersonalInfoActivity.class);
        // The age is stored as an int under "age", so the target must read it with the same key
        // and type.
        intent.putExtra("age",age);
        activity.startActivity(intent);
    }

    public static void intentToOtherPersonalInfoActivity(Activity activity,String id){
        Intent intent = new Intent();
        // Here "id" carries a String, while the brands and details helpers put an int under the
        // same key, so each target must read the type its caller writes.
        intent.putExtra("id",id);
        intent.setClass(activity, OtherPersonInfoActivity.class);
        activity.startActivity(intent);
    }


    /**
     * 分类品牌牌
     */
    public static void intentToBrandsTypeActivity(Activity activity,int id) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.setClass(activity, BrandsTypeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 分类品牌牌 更多
     */
    public static void intentToMoreBrandsTypeActivity(Activity activity,int type) {
        Intent intent = new Intent();
        // The type value is sent under the key "id", not "type".
        intent.putExtra("id",type);
        intent.setClass(activity, MoreBrandsTypeActivity.class);
        activity.startActivity(intent);
    }

    public static void intentToPublishActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PublishActivity.class);
        activity.startActivity(intent);
    }


    public static void intentToBrandsActivity(Activity activity,int id) {
        Intent intent = new Intent();
        intent.putExtra("id",id);
        intent.setClass(activity, BrandsActivity.class);
        activity.startActivity(intent);
    }



    public static void intentToDetailsActivity(Activity activity,int id) {
        Intent intent = new Intent();
        intent.putExtra("id",id);
        intent.setClass(activity, DetailsActivity.class);
        // The request code Constant.H_245 is what the caller's onActivityResult receives when
        // DetailsActivity returns.
        activity.startActivityForResult(intent,Constant.H_245);
    }

    public static void intentToBigPicture(Activity activity,List<String> list,int position,int personalPosition,boolean deleted){

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // putSerializable boxes the int positions as Integer objects in the bundle.
        bundle.putSerializable("position", position);
        bundle.putSerializable("personal_position", personalPosition);
        // The cast requires the list to be Serializable, such as an ArrayList; any other List
        // implementation throws ClassCastException here.
        bundle.putSerializable("imageListUrl", (Serializable) list);
        bundle.putInt("showBigPic",1);
        bundle.putBoolean("deleted",deleted);
        intent.putExtras(bundle);
        intent.setClass(activity, BigPictureActivity.class);
        // The request code 0 identifies this screen's result in the caller's onActivityResult.
        activity.startActivityForResult(intent,0);
    }

    public static void intentVideoAndPic(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, VideoAndPicActivity.class);
        activity.startActivity(intent);
    }




    public static void  intentToPlayView(Activity activity,String path,int type,String types){
        Intent intent = new Intent();
        // The path and types are sent as Strings and type as an int, under three separate keys.
        intent.putExtra("path",path);
        intent.putExtra("type",type);
        intent.putExtra("types",types);
        intent.setClass(activity,VideoPlayerActivity.class);
        activity.startActivity(intent);
    }


}
