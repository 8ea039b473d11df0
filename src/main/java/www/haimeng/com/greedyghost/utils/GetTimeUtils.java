/*
 * Formats the current moment as a zero-padded, 24-hour timestamp in the device's default time
 * zone.
 */
package www.haimeng.com.greedyghost.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间，年份在最前面 (调用方取 substring(0, 4) 作为年份)。
 */
public class GetTimeUtils {

    public static String getCurrentTime() {
        // Creates a new SimpleDateFormat on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
