/*
 * Builds a fixed, ordered table of emoji names to drawable resources once, in a static
 * initializer. getAll returns the whole table in insertion order for the panel, and get looks an
 * emoji up by its bare name.
 */
package www.haimeng.com.greedyghost.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import www.haimeng.com.greedyghost.R;

/**
 * 表情表：名字到图片的对应，顺序即表情面板中的顺序。
 */
public class EmojiTable {

    private static final Map<String, Emojicon> TABLE = new LinkedHashMap<>();

    static {
        add(R.drawable.emoji_weixiao, "微笑");
        add(R.drawable.emoji_daxiao, "大笑");
        add(R.drawable.emoji_ku, "哭");
        add(R.drawable.emoji_shengqi, "生气");
        add(R.drawable.emoji_jingya, "惊讶");
        add(R.drawable.emoji_haixiu, "害羞");
        add(R.drawable.emoji_cool, "酷");
        add(R.drawable.emoji_aixin, "爱心");
        add(R.drawable.emoji_zan, "赞");
        add(R.drawable.emoji_zaijian, "再见");
    }

    private static void add(int resId, String name) {
        // Keyed by name: a repeated name would replace the earlier entry but keep its original
        // position.
        TABLE.put(name, new Emojicon(resId, name));
    }

    /**
     * 全部表情，按面板顺序
     */
    public static List<Emojicon> getAll() {
        // Returns a read-only copy, so callers cannot change the table.
        return Collections.unmodifiableList(new ArrayList<>(TABLE.values()));
    }

    /**
     * 按名字（不带括号）查找，没有返回null
     */
    public static Emojicon get(String name) {
        return TABLE.get(name);
    }
}
