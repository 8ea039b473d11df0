/*
 * Parses the server's JSON replies, shaped as an isOk flag plus data, errorMessage and sometimes
 * total, into ints or model lists. Status methods return 1 on success and 0 on failure. Some of
 * them show errorMessage as a toast on failure; isLogin and update use the passed Activity for the
 * toast, while reg and modifyPassword use the application context. Successful login and startup
 * replies are also written to SharedPreferences. Required keys are read with get* calls, so a
 * missing key throws JSONException and discards any partly built result, while opt* reads fall
 * back to defaults.
 */
package www.haimeng.com.greedyghost.Api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.haimeng.com.greedyghost.application.App;
import www.haimeng.com.greedyghost.model.Assume;
import www.haimeng.com.greedyghost.model.Brand;
import www.haimeng.com.greedyghost.model.PublishMan;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;

public class JsonSameModel {
    /**
     * On success this stores data.userid, which must be an int, and data.username before returning
     * 1, so later code can read the logged-in user from preferences.
     */
    public static int isLogin(Activity context, String result) throws JSONException {
        int inLogin;
        JSONObject jo = new JSONObject(result);
        boolean isOk = jo.getBoolean("isOk");
        if (isOk) {
            JSONObject jsonObject = jo.getJSONObject("data");
            SharedPreferenceUtils.saveUid(App.getContext(), jsonObject.getInt("userid"));
            SharedPreferenceUtils.saveUserName(App.getContext(), jsonObject.getString("username"));
            inLogin = 1;
        } else {
            inLogin = 0;
            String msg = jo.getString("errorMessage");
            ShowToastUtils.showToast(context, msg);
        }
        return inLogin;
    }

    public static int reg(String result) throws JSONException {
        int inReg;
        JSONObject jo = new JSONObject(result);
        boolean isOk = jo.getBoolean("isOk");
        if (isOk) {
            inReg = 1;
        } else {
            inReg = 0;
            String msg = jo.getString("errorMessage");
            ShowToastUtils.showToast(App.getContext(), msg);
        }
        return inReg;
    }

    public static int modifyPassword(String result) throws JSONException {
        int inModifyPassword;
        JSONObject jo = new JSONObject(result);
        boolean isOk = jo.getBoolean("isOk");
        if (isOk) {
            inModifyPassword = 1;
        } else {
            inModifyPassword = 0;
            String msg = jo.getString("errorMessage");
            ShowToastUtils.showToast(App.getContext(), msg);
        }
        return inModifyPassword;
    }

    /**
     * Returns nothing; on a failed reply it does nothing at all, and optString keeps a missing
     * startAdUrl from throwing.
     */
    public static void runApp(String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        boolean isOk = jo.getBoolean("isOk");
        if (isOk) {
            JSONObject jj = jo.getJSONObject("data");
            SharedPreferenceUtils.saveSplashAdv(App.getContext(), jj.optString("startAdUrl"));
        }
    }


    /**
     * For example, nine items give ten entries and eight give eight. The extra entry gets an empty
     * image URL and no code, so click handling must recognise it by position or name. A failed
     * reply yields an empty list with no toast.
     */
    public static List<Brand> category(String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        List<Brand> brandList = new ArrayList<>();
        boolean isOk = jo.getBoolean("isOk");
        if (isOk) {
            JSONArray array = jo.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject v = array.getJSONObject(i);
                Brand h = new Brand();
                h.setImgUrl(v.getString("imgurl"));
                h.setCode(v.getInt("code"));
                h.setName(v.getString("name"));
                brandList.add(h);
            }
            // 满9个时追加一个“更多”入口
            if (brandList.size() == 9) {
                Brand h = new Brand();
                h.setImgUrl("");
                h.setName("更多");
                brandList.add(h);
            }
        } else {
            brandList = new ArrayList<>();
        }
        return brandList;
    }

    /**
     * total is read before the isOk check with optInt, so a missing value becomes 0, and every
     * item receives that same count.
     */
    public static List<Assume> assume(String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        List<Assume> assumeList = new ArrayList<>();
        boolean isOk = jo.getBoolean("isOk");
        int pageCount = jo.optInt("total");
        if (isOk) {
            JSONArray array = jo.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject v = array.getJSONObject(i);

                Assume assume = new Assume();
                assume.setImageUrl(v.getString("imgurl"));
                assume.setPagetTotal(pageCount);
                assume.setType(v.getString("Type"));
                // Code uses optInt and becomes 0 when absent, whereas the nested userinfo object
                // and its fields are required.
                assume.setCode(v.optInt("Code"));
                assume.setCanPressed(true);
                PublishMan man = new PublishMan();
                JSONObject user = v.getJSONObject("userinfo");
                man.setName(user.getString("nickName"));
                man.setIsZan(user.getBoolean("IsZan"));
                man.setNameType(user.getString("level"));
                man.setSingalTag(user.getString("remark"));
                man.setZanNumber(user.getInt("ZanTotal"));
                man.setIconUrl(user.getString("userImg"));
                man.setCode(user.getString("code"));

                assume.setPublishMan(man);
                assumeList.add(assume);
            }
        } else {
            assumeList = new ArrayList<>();
        }

        return assumeList;
    }

    /**
     * Unlike category, this never appends a "more" entry, and every brand starts unchecked so
     * selection state begins clear.
     */
    public static List<Brand> moreBrand(String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        List<Brand> brandList = new ArrayList<>();
        boolean isOk = jo.getBoolean("isOk");
        if (isOk) {
            JSONArray array = jo.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject v = array.getJSONObject(i);
                Brand h = new Brand();
                h.setImgUrl(v.getString("imgurl"));
                h.setCode(v.getInt("code"));
                h.setName(v.getString("name"));
                h.setCheck(false);
                brandList.add(h);
            }
        } else {
            brandList = new ArrayList<>();
        }
        return brandList;
    }

    /**
     * Only image, code and the shared page total are filled; names are not read from this reply.
     */
    public static List<Brand> typeBrand(String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        List<Brand> brandList = new ArrayList<>();
        boolean isOk = jo.getBoolean("isOk");
        int pageCount = jo.optInt("total");
        if (isOk) {
            JSONArray array = jo.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject v = array.getJSONObject(i);
                Brand h = new Brand();
                h.setImgUrl(v.getString("imgurl"));
                h.setCode(v.getInt("code"));
                h.setPagetTotal(pageCount);
                brandList.add(h);
            }
        } else {
            brandList = new ArrayList<>();
        }
        return brandList;
    }

    /**
     * For example, data 1 gives 1, while data 0 or 2 gives 0 with no toast; the toast appears only
     * when isOk is false.
     */
    public static int update(Activity context, String result) throws JSONException {
        int inUpdate;
        JSONObject jo = new JSONObject(result);
        boolean isOk = jo.getBoolean("isOk");
        if (isOk) {
            int update = jo.getInt("data");
            inUpdate = update == 1 ? 1 : 0;
        } else {
            inUpdate = 0;
            String msg = jo.getString("errorMessage");
            ShowToastUtils.showToast(context, msg);
        }
        return inUpdate;
    }
}
