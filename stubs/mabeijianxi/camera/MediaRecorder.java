// Stand-in for mabeijianxi small-video-record's recorder (not served by any registry): the camera is a device, so this
// recorder only times the take and, when stopped, writes a placeholder .mp4 file (a bare "ftyp" box) into
// VCamera.getVideoCachePath().
package mabeijianxi.camera;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mabeijianxi.camera.model.MediaRecorderConfig;

public class MediaRecorder {

    private static final byte[] PLACEHOLDER_MP4 = {
            0x00, 0x00, 0x00, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0x00, 0x00, 0x02, 0x00, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final MediaRecorderConfig config;
    private boolean recording;
    private long startTime;
    private String outputPath;

    public MediaRecorder(MediaRecorderConfig config) {
        this.config = config;
    }

    public MediaRecorderConfig getConfig() {
        return config;
    }

    /** Starts a take; the video file will be <cache path>/<time>.mp4. */
    public void start() {
        String dir = VCamera.getVideoCachePath();
        if (dir == null) {
            throw new IllegalStateException("VCamera.setVideoCachePath was not called");
        }
        new File(dir).mkdirs();
        outputPath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        startTime = SystemClock.uptimeMillis();
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Milliseconds recorded so far in the current take (0 when not recording). */
    public long getDuration() {
        return recording ? SystemClock.uptimeMillis() - startTime : 0;
    }

    /** Ends the take and writes the video file; returns its path. */
    public String stop() throws IOException {
        if (!recording) {
            throw new IllegalStateException("not recording");
        }
        recording = false;
        FileOutputStream out = new FileOutputStream(outputPath);
        try {
            out.write(PLACEHOLDER_MP4);
        } finally {
            out.close();
        }
        return outputPath;
    }

    /** Ends the take without keeping anything. */
    public void cancel() {
        recording = false;
    }
}
