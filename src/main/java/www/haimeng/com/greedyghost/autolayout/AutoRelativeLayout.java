/*
 * Makes every child of a RelativeLayout carry the nested LayoutParams type. Children inflated from
 * XML get their explicit sizes scaled by AutoUtils.scale, while params built in code or converted
 * from other types are wrapped unscaled. Because checkLayoutParams accepts only that type, params
 * handed to addView are converted by the generateLayoutParams(ViewGroup.LayoutParams) overload.
 */
package www.haimeng.com.greedyghost.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import www.haimeng.com.greedyghost.autolayout.utils.AutoUtils;

/**
 * RelativeLayout whose children all carry {@link AutoRelativeLayout.LayoutParams}, so callers can
 * cast a child's params to that type. Sizes written in the XML are scaled from the design width (AutoUtils).
 */
public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used by the inflater for XML children, and this is the only place where scaling happens.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params wrap both dimensions.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // RelativeLayout.LayoutParams is checked first so the child's positioning rules and
        // margins are kept; the later overloads carry only margins, or only the size.
        if (p instanceof RelativeLayout.LayoutParams) {
            return new LayoutParams((RelativeLayout.LayoutParams) p);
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

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Scales after the superclass has parsed the attributes, so match_parent, wrap_content
            // and margins stay unchanged.
            AutoUtils.scale(c, this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(RelativeLayout.LayoutParams source) {
            super(source);
        }
    }
}
