/*
 * Makes every child of a LinearLayout carry the nested LayoutParams type. Children inflated from
 * XML get their explicit sizes scaled by AutoUtils.scale, while params made in code or taken from
 * another layout type are wrapped without scaling. checkLayoutParams rejects any other type, which
 * makes the framework convert params passed to addView through the
 * generateLayoutParams(ViewGroup.LayoutParams) overload.
 */
package www.haimeng.com.greedyghost.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import www.haimeng.com.greedyghost.autolayout.utils.AutoUtils;

/**
 * LinearLayout whose children all carry {@link AutoLinearLayout.LayoutParams}, so callers can cast
 * a child's params to that type. Sizes written in the XML are scaled from the design width (AutoUtils).
 */
public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // The inflater calls this for each XML child, and this is the only path that scales sizes.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Follows LinearLayout's defaults: a vertical layout gives a child full width and wrapped
        // height, and a horizontal one wraps both.
        if (getOrientation() == VERTICAL) {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The most specific type is tested first so that weight, gravity and margins survive the
        // copy; a plain ViewGroup.LayoutParams keeps only width and height.
        if (p instanceof LinearLayout.LayoutParams) {
            return new LayoutParams((LinearLayout.LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Runs after the superclass has read layout_width and layout_height, so only explicit
            // pixel sizes are scaled; margins are left as written.
            AutoUtils.scale(c, this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(LinearLayout.LayoutParams source) {
            super(source);
        }
    }
}
