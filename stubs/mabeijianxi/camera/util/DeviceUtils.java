// Stand-in for mabeijianxi small-video-record's DeviceUtils (not served by any registry): device checks.
package mabeijianxi.camera.util;

import android.os.Build;

public class DeviceUtils {

    /** True on ZTE phones, whose external storage is mounted at a different path. */
    public static boolean isZte() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && manufacturer.toLowerCase().contains("zte");
    }
}
