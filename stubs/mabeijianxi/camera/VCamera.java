// Stand-in for mabeijianxi small-video-record's VCamera (not served by any registry): keeps the video cache path.
package mabeijianxi.camera;

import android.content.Context;

import java.io.File;

public class VCamera {

    private static String videoCachePath;
    private static boolean debugMode;
    private static Context context;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /** Remembers the application context and creates the cache directory. */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        if (videoCachePath != null) {
            new File(videoCachePath).mkdirs();
        }
    }

    public static Context getContext() {
        return context;
    }
}
