package www.haimeng.com.greedyghost.choosearea.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts to scroll.
 * There are several ways to rotate a wheel:
 * <li>User touches and drags the wheel</li>
 * <li>User clicks to the item that is not the current one</li>
 * <li>A scroller is used to rotate wheel to a certain position</li>
 * <li>User flings the wheel</li>
 * <p>
 * The onScrollingFinished() method is called when the wheel stops scrolling.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
