/*
 * Supplies wheel items as strings by index, with a count and a maximum length.
 */
package www.haimeng.com.greedyghost.choosearea.wheelview;

/**
 * 界面变化的 的适配器
 */

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();

}
