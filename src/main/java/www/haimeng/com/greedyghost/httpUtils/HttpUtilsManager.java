/*
 * Sends HTTP requests through xUtils HttpUtils: a multipart POST carrying text fields and files,
 * and a bodiless GET, each only after isNetworkAvailable finds a connected network. Offline, a
 * toast is shown and nothing is reported to the listener. On success the cookies held by the
 * request's client are copied into the application-wide PersistentCookieStore from App, and the
 * body text goes to the registered OnResultClickListener with the caller's type and true. On
 * failure the error message goes with false. retrunResponse is the single path to the listener and
 * turns a null result into an empty string.
 */
package www.haimeng.com.greedyghost.httpUtils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

import www.haimeng.com.greedyghost.application.App;
import www.haimeng.com.greedyghost.cookie.PersistentCookieStore;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;

public class HttpUtilsManager {

    private static final String TAG = "HttpUtils";

    private static final String TAG_COOKIES = "HttpUtils_Cookies";

    /**
     * Must be set before a request returns, because retrunResponse calls it without a null check.
     */
    public OnResultClickListener onResultClickListener = null;


    /**
     * 包含文件的网络请求
     *
     * @param files             文件
     * @param fielName          后台定义的文件名
     * @param originalFileName  文件原来的名称
     * @param fileTypes 文件类型
     */
    public void postFileKeyValuePairAsync(boolean show, final int type, final Activity activity, Map<String, String> maps, final String url, File[] files, String[] fielName, String[] originalFileName, String[] fileTypes) {
        // Without a connected network the method returns after the toast, so the caller's listener
        // is never called for this request and the caller gets no result at all.
        if (!isNetworkAvailable(App.getContext())) {
            ShowToastUtils.showToast(App.getContext(), "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8fde\u63a5");
        } else {
            // A fresh HttpUtils per call; the onSuccess callback below reads this call's client and
            // reports this call's type.
            final HttpUtils httpUtils = new HttpUtils();
            // Logs the key set, or the text "null" when maps is null; a null map simply adds no
            // text parts.
            Log.d(TAG, (null == maps ? null : maps.keySet()) + "");
            RequestParams params = new RequestParams();
            if (null != maps) {
                for (Map.Entry<String, String> entry : maps.entrySet()) {
                    Log.d(TAG, entry.getKey());
                    // Each map entry becomes one text body part, so the request is sent as a form
                    // or multipart body keyed by the map's keys.
                    params.addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
            // fielName, originalFileName and fileTypes must each hold at least
            // files.length entries, or the loop throws ArrayIndexOutOfBoundsException.
            if (null != files && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    // Each file goes out under its field name with its original file name and
                    // type; the last argument is passed as an empty string.
                    params.addBodyParameter(fielName[i], files[i], originalFileName[i], fileTypes[i], "");
                }
            }

            // The client for this call gets a new PersistentCookieStore built on the activity,
            // installed through configCookieStore before send.
            PersistentCookieStore cookieStore = new PersistentCookieStore(activity);
            httpUtils.configCookieStore(cookieStore);

            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {

                    // The cast assumes the client under HttpUtils is a DefaultHttpClient, whose
                    // store holds the cookies known after this response.
                    DefaultHttpClient dh = (DefaultHttpClient) httpUtils.getHttpClient();

                    PersistentCookieStore myCookiesStore = App.getInstance().getPersistentCookieStore();

                    List<Cookie> cookies = dh.getCookieStore().getCookies();
                    for (Cookie cookie : cookies) {
                        // Cookies are added one by one to the store App.getInstance() returns,
                        // which is a different object from the one created for this request.
                        myCookiesStore.addCookie(cookie);
                    }

                    Log.d(TAG_COOKIES, url);

                    Log.d(TAG_COOKIES, objectResponseInfo.result.toString());


                    // The type passed in by the caller comes back unchanged, so one listener can
                    // tell several concurrent requests apart.
                    retrunResponse(type, true, objectResponseInfo.result.toString());


                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.d(TAG_COOKIES, url);
                    // On failure the listener receives the error message s with false, not the
                    // exception.
                    retrunResponse(type, false, s);
                }
            });

        }

    }

    /**
     * 不包含文件的网络请求
     */
    public void getFileKeyValuePairAsync(boolean show, final int type, final Activity activity, final String url) {
        if (!isNetworkAvailable(App.getContext())) {
            ShowToastUtils.showToast(App.getContext(), "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8fde\u63a5");
        } else {
            // Same flow as the POST path, but the params are empty, so no body fields or files are
            // sent.
            final HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();



            PersistentCookieStore cookieStore = new PersistentCookieStore(activity);
            httpUtils.configCookieStore(cookieStore);

            httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {

                    DefaultHttpClient dh = (DefaultHttpClient) httpUtils.getHttpClient();

                    PersistentCookieStore myCookiesStore = App.getInstance().getPersistentCookieStore();

                    List<Cookie> cookies = dh.getCookieStore().getCookies();
                    for (Cookie cookie : cookies) {
                        myCookiesStore.addCookie(cookie);
                    }

                    Log.d(TAG_COOKIES, url);

                    Log.d(TAG_COOKIES, objectResponseInfo.result.toString());


                    retrunResponse(type, true, objectResponseInfo.result.toString());


                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Same as the POST path: failure is logged and reported to the listener.
                    Log.d("fauil---" , s);
                    retrunResponse(type, false, s);
                }
            });

        }

    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network from getAllNetworkInfo is CONNECTED. For example,
        // with Wi-Fi DISCONNECTED and mobile CONNECTED the loop reaches mobile and returns true.
        // It returns false when there is no ConnectivityManager, no info array, or no connected
        // entry.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Receives the request type, a success flag (false when the request failed) and the response
     * body or the failure message.
     */
    public interface OnResultClickListener {
        public void onItemResultClick(int type, boolean isSuccess, String result);
    }


    /**
     * Replaces any earlier listener, so one manager reports to exactly one listener at a time.
     */
    public void setOnResultClickInterface(OnResultClickListener onResultClickInterface) {
        onResultClickListener = onResultClickInterface;
    }


    /**
     * 返回网络请求结果
     */
    private void retrunResponse(int type, boolean isSuccess, String result) {
        // A null result is reported as an empty string, so the listener never receives null.
        if (null == result) {
            onResultClickListener.onItemResultClick(type, isSuccess, "");
        } else {
            onResultClickListener.onItemResultClick(type, isSuccess, result);
        }
    }
}
