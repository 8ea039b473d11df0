package www.haimeng.com.greedyghost.choosearea;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 产品分类三级联动的全屏弹窗，与省市区的弹窗相同：子分类按上一级的 id 在表里查 (城市的 id 就是名字)。
 * 确定回调 ("一级 二级 三级", 最末一级的分类 id)，取消和标题回调 ("", "")，之后关闭弹窗。
 */
public class ProductTypePopWindow extends CityPickerPopWindow {

    /**
     * @param position 一级分类开始时选中的位置
     */
    public ProductTypePopWindow(Context context, String title, List<Info> ones,
                                HashMap<String, List<Info>> twoMap,
                                HashMap<String, List<Info>> threeMap, int position) {
        // This behaves exactly like the parent. Keys in twoMap are first-level ids, and keys in
        // threeMap are second-level ids.
        super(context, title, ones, twoMap, threeMap, position);
    }

    /**
     * This extends the parent's interface, so an implementation of it can be passed to
     * setOnInterface.
     */
    public interface OnCitySelectorListener extends CityPickerPopWindow.OnCitySelectorListener {
    }
}
