// Stand-in for the Android support library v4 ActivityCompat: runtime-permission helpers delegating to the framework (API 23+).
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the support library, there is no fallback below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
