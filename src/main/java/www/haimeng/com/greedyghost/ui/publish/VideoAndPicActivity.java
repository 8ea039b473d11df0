package www.haimeng.com.greedyghost.ui.publish;

/**
 * IntentToActivity.intentVideoAndPic 的目标：与 CacheVideoAndPicActivity 是同一个录制页（无参数时录完打开 SmallVideoPlayerActivity）。
 */
public class VideoAndPicActivity extends CacheVideoAndPicActivity {
}
