/*
 * Tells whether the device currently has a connected WiFi network.
 */
package www.haimeng.com.greedyghost.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetConnectedUtils {

    /**
     * 当前连接的网络是否为 WiFi
     */
    public static boolean isWifiNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, a network that is still connecting, or a mobile connection all return
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
