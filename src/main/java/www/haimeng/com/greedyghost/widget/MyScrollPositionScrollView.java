/*
 * A ScrollView that passes every scroll change to one optional listener as a pair of old and new
 * vertical offsets.
 */
package www.haimeng.com.greedyghost.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能把滚动位置报告出去的 ScrollView。
 */
public class MyScrollPositionScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public MyScrollPositionScrollView(Context context) {
        super(context);
    }

    public MyScrollPositionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollPositionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds a single listener: setting another replaces it, and setting null stops the reports.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The platform handling runs first, and the horizontal values are not passed on. E.g.
        // scrolling from 100 to 140 reports onScroll(100, 140).
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(oldt, t);
        }
    }

    public interface OnScrollListener {
        /**
         * @param upScrolly 之前的纵向位置
         * @param scrollY   现在的纵向位置
         */
        void onScroll(int upScrolly, int scrollY);
    }
}
