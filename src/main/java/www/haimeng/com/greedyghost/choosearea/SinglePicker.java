/*
 * Vertical layout holding a single full-width WheelView created in code. The wheel stays empty
 * until initDatas supplies a list, and getCity_string reads back the current entry.
 */
package www.haimeng.com.greedyghost.choosearea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import www.haimeng.com.greedyghost.choosearea.wheelview.WheelView;

/**
 * 单列选择器：一个滚轮显示 List<Info> 的名字
 */
public class SinglePicker extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;

    private WheelView wheelView;
    private InfoWheelAdapter adapter;

    public SinglePicker(Context context) {
        super(context);
        init(context);
    }

    public SinglePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        wheelView = new WheelView(context);
        wheelView.setVisibleItems(VISIBLE_ITEMS);
        addView(wheelView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 填充数据，并选中第一项
     */
    public void initDatas(List<Info> infos) {
        // Each call builds a new adapter, replacing the previous list, and moves the selection
        // back to the first entry.
        adapter = new InfoWheelAdapter(getContext(), infos);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(0);
    }

    /**
     * 当前选中项，格式 "名字,id"
     */
    public String getCity_string() {
        // Before initDatas, or while the list is empty, an empty string is returned; otherwise a
        // name "X" with id "7" gives "X,7".
        if (adapter == null) {
            return "";
        }
        Info info = adapter.getInfo(wheelView.getCurrentItem());
        if (info == null) {
            return "";
        }
        return info.getCity_name() + "," + info.getId();
    }
}
