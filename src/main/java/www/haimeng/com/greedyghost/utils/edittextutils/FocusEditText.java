/*
 * Attaches a TextWatcher that caps an EditText at max characters and shows a toast when input goes
 * over. It can also keep a counter TextView showing the current length against the cap.
 */
package www.haimeng.com.greedyghost.utils.edittextutils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import www.haimeng.com.greedyghost.utils.ShowToastUtils;

/**
 * 输入框字数限制
 */
public class FocusEditText {

    /**
     * 超过 max 个字时截回 max 个字并提示 tip。
     *
     * @param countView 可选，显示“已输入字数/max”；可为 null
     * @param extra     可选，附加在提示后面的文字；可为空
     */
    public static void limitOthersEditTextNumber(final Activity activity, final EditText editText, final TextView countView, final int max, final String tip, final String extra) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the first max characters and drops the tail. Pasting 60 characters into a
                // field with a cap of 50 removes the last 10 characters of the whole text,
                // wherever the paste landed. The cursor then moves to the new end.
                if (s.length() > max) {
                    // 删除超出的部分会再次回调 afterTextChanged，此时长度已不超限
                    s.delete(max, s.length());
                    editText.setSelection(s.length());
                    ShowToastUtils.showToast(activity, TextUtils.isEmpty(extra) ? tip : tip + extra);
                }
                // Refreshed on every change, e.g. 12 characters with max 50 shows 12/50.
                if (countView != null) {
                    countView.setText(s.length() + "/" + max);
                }
            }
        });
    }
}
