/*
 * Sets the emoji grid's column and per-page counts, the bracket marks around emoji text codes, and
 * the delete-button drawable.
 */
package www.haimeng.com.greedyghost.emoji;

import www.haimeng.com.greedyghost.R;

/**
 * EmojiConfig
 *
 */
public class KJEmojiConfig {
    public static final int COLUMNS = 7;
    public static final int COUNT_IN_PAGE = 20;

    public static final String flag_Start = "[";
    public static final String flag_End = "]";

    public static final int DELETE_EMOJI_ID = R.drawable.btn_del;

}
