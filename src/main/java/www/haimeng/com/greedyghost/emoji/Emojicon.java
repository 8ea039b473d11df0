/*
 * Pairs a drawable resource with an emoji name and the text form that stands for that emoji in
 * messages.
 */
package www.haimeng.com.greedyghost.emoji;

/**
 * 一个表情：图片资源和它在文字里的写法，例如 "[微笑]"。
 */
public class Emojicon {
    private int resId;
    private String name;
    private String value;

    public Emojicon(int resId, String name) {
        this.resId = resId;
        this.name = name;
        // The text form is built once here from the start and end flags around the name.
        this.value = KJEmojiConfig.flag_Start + name + KJEmojiConfig.flag_End;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    /**
     * 表情在文字中的写法 "[name]"
     */
    public String getValue() {
        return value;
    }
}
