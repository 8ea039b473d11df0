/*
 * Turns emoji text tokens into image spans and edits an EditText so that each emoji is inserted
 * and deleted as one unit. displayEmoji scans the text for start and end flags and looks the
 * enclosed name up in EmojiTable. input inserts the span-decorated token at the cursor, and
 * backspace deletes a whole token when one sits just before the cursor.
 */
package www.haimeng.com.greedyghost.emoji;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * 表情文字的显示、插入与删除。
 * 文字中的 "[name]"（name为表情表中的名字）显示为对应的表情图片。
 */
public class InputHelper {

    /**
     * 没有给出文字大小时表情图片的大小（sp）
     */
    private static final int DEFAULT_SIZE_SP = 20;

    /**
     * 把文字中的表情写法换成图片显示，大小为默认文字大小
     */
    public static Spannable displayEmoji(Resources res, CharSequence s) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_SIZE_SP, res.getDisplayMetrics());
        return displayEmoji(res, s, size);
    }

    /**
     * 把文字中的表情写法换成图片显示，图片边长为size像素
     */
    public static Spannable displayEmoji(Resources res, CharSequence s, int size) {
        // Null text is treated as empty, giving an empty Spannable.
        SpannableString spannable = new SpannableString(s == null ? "" : s);
        String str = spannable.toString();
        int length = str.length();
        int i = 0;
        while (i < length) {
            int start = str.indexOf(KJEmojiConfig.flag_Start, i);
            if (start < 0) {
                break;
            }
            // The end flag is searched only after the start flag, so a token needs a start, a name
            // and then an end.
            int end = str.indexOf(KJEmojiConfig.flag_End, start + KJEmojiConfig.flag_Start.length());
            if (end < 0) {
                break;
            }
            String name = str.substring(start + KJEmojiConfig.flag_Start.length(), end);
            Emojicon emojicon = EmojiTable.get(name);
            if (emojicon != null) {
                int spanEnd = end + KJEmojiConfig.flag_End.length();
                spannable.setSpan(getImageSpan(res, emojicon.getResId(), size), start, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Scanning resumes after the matched token. For example, in "a[微笑]b" the span
                // covers the five characters from index 1 up to index 6, and the search continues
                // at index 6.
                i = spanEnd;
            } else {
                // 可能是 "[[微笑]" 这样的情况，从下一个字符继续找
                i = start + 1;
            }
        }
        return spannable;
    }

    private static ImageSpan getImageSpan(Resources res, int resId, int size) {
        Drawable drawable = res.getDrawable(resId);
        // Square bounds of size pixels, so each emoji draws at that size whatever the drawable's
        // own size.
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * 表情在输入框中的大小：比文字略大
     */
    private static int getEditSize(EditText editText) {
        return (int) (editText.getTextSize() * 1.2f);
    }

    /**
     * 在光标处插入表情（有选中文字时替换选中的文字）
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable editable = editText.getText();
        // Selection indices can be -1 when there is no selection, so both ends are clamped to 0.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        Spannable emoji = displayEmoji(editText.getResources(), emojicon.getValue(), getEditSize(editText));
        // Replacing with the Spannable keeps its ImageSpan, and the token text stays in the
        // Editable.
        editable.replace(start, end, emoji);
        // Puts the cursor right after the inserted token, whose length is that of its text form.
        editText.setSelection(start + emoji.length());
    }

    /**
     * 删除光标前的一个字符，光标前是一个完整表情时整个删除
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        // With no selection, the cursor is taken to be at the end of the text.
        if (start < 0) {
            start = end = editable.length();
        }
        if (start != end) {
            editable.delete(start, end);
            return;
        }
        if (start == 0) {
            return;
        }
        int from = start - 1;
        String str = editable.toString();
        // When the text just before the cursor ends with the end flag, the nearest start flag
        // before it marks a candidate token. The whole token is deleted only if the name between
        // the flags is a known emoji. For example, "hi[赞]" with the cursor at 5 deletes indices 2
        // to 5.
        if (str.startsWith(KJEmojiConfig.flag_End, start - KJEmojiConfig.flag_End.length())) {
            int tokenStart = str.lastIndexOf(KJEmojiConfig.flag_Start, start - KJEmojiConfig.flag_End.length() - 1);
            if (tokenStart >= 0) {
                String name = str.substring(tokenStart + KJEmojiConfig.flag_Start.length(), start - KJEmojiConfig.flag_End.length());
                if (!TextUtils.isEmpty(name) && EmojiTable.get(name) != null) {
                    from = tokenStart;
                }
            }
        } else if (from > 0 && Character.isLowSurrogate(str.charAt(from)) && Character.isHighSurrogate(str.charAt(from - 1))) {
            from--;
        }
        editable.delete(from, start);
    }
}
