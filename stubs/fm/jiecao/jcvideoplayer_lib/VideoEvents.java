// Stand-in for JCVideoPlayer's (pre-4.x) VideoEvents (not served by any registry): the event a player posts on EventBus.
package fm.jiecao.jcvideoplayer_lib;

public class VideoEvents {

    /** Playback reached the end. */
    public static final int TYPE_PLAYBACK_COMPLETED = 367010;
    /** The playing player was stopped by releaseAllVideos. */
    public static final int TYPE_RELEASED = 367011;

    public int type;

    public VideoEvents(int type) {
        this.type = type;
    }
}
