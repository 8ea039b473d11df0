/*
 * An ImageView subclass that adds no behaviour and exists only as a distinct type.
 */
package www.haimeng.com.greedyghost.mutilphoto.polites;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 手势图片视图：目前只作为 Animation.update 的参数类型，不做缩放和拖动。
 */
public class GestureImageView extends ImageView {

    /**
     * The one-, two- and three-argument constructors mirror ImageView's, so the view can be built
     * in code or inflated from XML, which uses the two-argument form.
     */
    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
