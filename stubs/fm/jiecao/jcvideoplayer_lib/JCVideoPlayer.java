// Stand-in for JCVideoPlayer (pre-4.x, EventBus era; not served by any registry): a plain player that plays a URL through the framework's VideoView and posts VideoEvents on EventBus when playback ends or is released.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import de.greenrobot.event.EventBus;

public class JCVideoPlayer extends FrameLayout {

    /** The player that is playing, if any (only one plays at a time). */
    private static JCVideoPlayer currentPlayer;

    private final VideoView videoView;
    private final TextView titleView;
    private String url;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (currentPlayer == JCVideoPlayer.this) {
                    currentPlayer = null;
                }
                EventBus.getDefault().post(new VideoEvents(VideoEvents.TYPE_PLAYBACK_COMPLETED));
            }
        });
    }

    /** Sets what start() plays; returns false when there is no URL. The thumb is not drawn (the app shows its own cover). */
    public boolean setUp(String url, String thumb, String title, boolean ifShowTitle) {
        if (currentPlayer == this && !TextUtils.equals(this.url, url)) {
            videoView.stopPlayback();
            currentPlayer = null;
        }
        this.url = url;
        titleView.setText(title);
        titleView.setVisibility(ifShowTitle ? VISIBLE : GONE);
        return !TextUtils.isEmpty(url);
    }

    /** Plays the URL given to setUp, stopping any other player first. */
    public void start() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (currentPlayer == this && videoView.isPlaying()) {
            return;
        }
        if (currentPlayer != null && currentPlayer != this) {
            releaseAllVideos();
        }
        currentPlayer = this;
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    /** Stops the playing player, if any, and posts a VideoEvents of type 367011. */
    public static void releaseAllVideos() {
        JCVideoPlayer player = currentPlayer;
        if (player == null) {
            return;
        }
        currentPlayer = null;
        player.videoView.stopPlayback();
        EventBus.getDefault().post(new VideoEvents(VideoEvents.TYPE_RELEASED));
    }
}
