/*
 * A full-screen share panel inflated from the share_content layout. Three share rows each report a
 * share type through OnShareContent and then close the panel. The cancel text and the outer
 * linear_all layout only close it. The caller must register a listener with
 * setOnShareContentInterface before a share row can be tapped, because onClick calls the listener
 * directly.
 */
package www.haimeng.com.greedyghost.ui.details;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import www.haimeng.com.greedyghost.R;

/**
 * 分享内容
 */public class SharePopUpWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    private TextView textCancle;
    private LinearLayout linear_friends, linear_sina,
            linear_friends_circle, linear_all;
    private LayoutInflater mInflater;
    public OnShareContent onShareContent = null;
    /**
     * These are the type values passed to onShare: WEI_XIN_FRIENDS for the friends row,
     * WEI_XIN_CIRCLE for the friends-circle row and SINA for the Sina row.
     */
    public static final int WEI_XIN_CIRCLE = 0, WEI_XIN_FRIENDS = 1, SINA = 4;

    /**
     * Returns the inflated layout kept in this class, which is the same view that initWindow
     * installs with setContentView.
     */
    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public SharePopUpWindow(Context context) {
        this.context = context;
        initWindow();
    }

    /**
     * 初始化popupWindow
     */
    private void initWindow() {
        mInflater = LayoutInflater.from(context);
        contentView = mInflater.inflate(R.layout.share_content, null);

        linear_all = (LinearLayout) contentView.findViewById(R.id.linear_all);

        linear_friends = (LinearLayout) contentView.findViewById(R.id.linear_friends);

        linear_friends_circle = (LinearLayout) contentView.findViewById(R.id.linear_friends_circle);

        linear_sina = (LinearLayout) contentView.findViewById(R.id.linear_sina);

        textCancle = (TextView) contentView.findViewById(R.id.text_cancle);


        // The rows must already be found above, because operateView attaches this class as their
        // click listener.
        operateView();

        // 设置弹出窗体的背景和View
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(false);
        this.setContentView(contentView);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体不可获取焦点
        this.setFocusable(false);

        this.setOutsideTouchable(true);
    }

    /**
     * 操作布局
     */
    private void operateView() {
        linear_friends.setClickable(true);
        linear_friends.setOnClickListener(this);
        linear_sina.setClickable(true);
        linear_sina.setOnClickListener(this);
        linear_friends_circle.setClickable(true);
        linear_friends_circle.setOnClickListener(this);
        textCancle.setClickable(true);
        textCancle.setOnClickListener(this);
        linear_all.setClickable(true);
        // linear_all is registered last but, like the others, dispatches through onClick by view
        // id.
        linear_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancle:
                dismiss();
                break;

            case R.id.linear_all:
                dismiss();
                break;

            case R.id.linear_friends:
                // Each share row reports its type first and then closes the panel, so the listener
                // runs while the panel is still showing.
                onShareContent.onShare(WEI_XIN_FRIENDS);
                dismiss();
                break;

            case R.id.linear_sina:
                onShareContent.onShare(SINA);
                dismiss();
                break;

            case R.id.linear_friends_circle:
                onShareContent.onShare(WEI_XIN_CIRCLE);
                dismiss();
                break;
        }
    }


    /**
     * 回调接口
     */
    public interface OnShareContent {

        void onShare(int type);

    }


    /**
     * 设置监听
     *
     * @param onShareContent
     */
    public void setOnShareContentInterface(OnShareContent onShareContent) {
        this.onShareContent = onShareContent;
    }

}
