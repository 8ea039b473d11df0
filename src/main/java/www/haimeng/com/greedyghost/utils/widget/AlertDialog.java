/*
 * Builds a styled confirm dialog from a layout holding a title, a message, two buttons and a
 * divider. builder must be called before any setter or show, because it inflates the views and
 * creates the Dialog they use. Title and message start hidden and appear only when given non-empty
 * text. show decides whether the divider appears based on which buttons are visible.
 */
package www.haimeng.com.greedyghost.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.utils.UnitTransformUtil;

/**
 * 链式调用的提示对话框：标题、内容和两个按钮。按钮先执行自己的监听，再关闭对话框；内容为空时不显示内容行。
 * 用法：new AlertDialog(context).builder().setTitle(..).setMsg(..).setNegativeButton(..).setPositiveButton(..).show()
 */
public class AlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView text_title;
    private TextView text_msg;
    private Button button_negative;
    private Button button_positive;
    private View view_line;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        text_title = (TextView) view.findViewById(R.id.alert_dialog_title);
        text_msg = (TextView) view.findViewById(R.id.alert_dialog_msg);
        button_negative = (Button) view.findViewById(R.id.alert_dialog_negative);
        button_positive = (Button) view.findViewById(R.id.alert_dialog_positive);
        view_line = view.findViewById(R.id.alert_dialog_line);
        text_title.setVisibility(View.GONE);
        text_msg.setVisibility(View.GONE);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content width is fixed at four fifths of the screen width, e.g. 864 px on a screen
        // 1080 px wide, and the height follows the content.
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                UnitTransformUtil.screenWidth(context) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            // A fully transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        return this;
    }

    public AlertDialog setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            text_title.setVisibility(View.GONE);
        } else {
            text_title.setText(title);
            text_title.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AlertDialog setMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            text_msg.setVisibility(View.GONE);
        } else {
            text_msg.setText(msg);
            text_msg.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * One flag controls both the back key and touches outside the dialog.
     */
    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        // Empty text falls back to the default label. Calling either setter makes its button
        // visible, and a null listener gives a button that only closes the dialog.
        setButton(button_negative, TextUtils.isEmpty(text) ? "取消" : text, listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(button_positive, TextUtils.isEmpty(text) ? "确定" : text, listener);
        return this;
    }

    /**
     * Replaces any click listener set earlier on the same button, so calling a setter twice keeps
     * only the last listener.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // The divider appears only when both buttons are visible at the moment show runs, so the
        // buttons must be set up before show is called.
        boolean both = button_negative.getVisibility() == View.VISIBLE
                && button_positive.getVisibility() == View.VISIBLE;
        view_line.setVisibility(both ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
