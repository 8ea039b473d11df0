/*
 * Holds shared constants: string keys, integer codes, MIME types, limits, and file paths in a
 * Greedyghost folder on external storage. Each path is built once, when the class is first loaded,
 * from Environment.getExternalStorageDirectory(). Later changes to the storage root are therefore
 * not reflected.
 */
package www.haimeng.com.greedyghost.constant;

import android.os.Environment;

public class Constant {
    public static final String FILE_NAME = "file";
    public static final String DELETED = "deleted";
    public static final String COUNT = "count";
    public final static double apkVersion = 1.9;

    /**
     * The three photo codes are distinct (0x00, 0x01, 0x02), so code that receives one can tell
     * the three photo steps apart by value.
     */
    public final static int TAKE_PHOTO = 0x01;
    public final static int PHOTO_RESULT = 0x02;
    public final static int PHOTO_ZOOM = 0x00;
    /**
     * 图片路径
     */
    public static final String PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Greedyghost/image_0.png";

    /**
     * IMAGE_NAME + index + IMAGE_TYPE gives names of the same form as image_0.png in PIC_PATH and
     * image_1.png in HEADER_PATH.
     */
    public static final String IMAGE_TYPE = ".png";
    public static final String IMAGE_NAME = "image_";
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final String IMAGE_URL = "image_url";
    public static final String IS_ZAN = "isZan";
    public static final String SHOW_BIG_PIC = "showBigPic";
    /**
     * These are MIME type strings, unlike the key strings around them, so they are matched against
     * content types rather than used as keys.
     */
    public static final String MINE_NAME = "image/jpeg";
    public static final String MINE_VIDEO = "video/mp4";


    /**
     * 下载路径
     */

    public static final String LOAD_APK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Greedyghost/greedyghost.apk";
    /**
     * 选择生日
     */
    public static final int BIRTHDAY = -1;

    public static final String ZAN_COUNT = "zanCount";
    public static final String PERSONAL_POSITION = "personal_position";


    public static final String TAB_INDEX = "tabIndex";
    public static final int SHOW_TYPE = 0;
    public static final int DETAILS_TYPE = 1;
    public static final String HANDLE_TYPE = "handleType";
    public static final int H_245 = 245;
    public static final int H_246 = 246;
    public static final String ID = "id";


    public static final int SINGLE_PIC = 0;//单张图片
    public static final int MULTI_PIC = 1;// 多张图片
    public static final String POSITION = "position";
    public static final String AGE = "age";
    public static final String TYPE = "type";
    public static final String IMAGE_LIST_URL = "imageListUrl";
    public static final String HEADER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Greedyghost/image_1.png";
    public static final int IMG_LARGEST_COUNT = 15;
    public static final String TOTAL_COUNT = "totalCount";
    public static final String ADS = "ads";
    public static final String PUBLISH_IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Greedyghost/publish_image.png";
    public static final int MORE_PHOTO = 4;

}
