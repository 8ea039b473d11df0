package www.haimeng.com.greedyghost.choosearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.choosearea.wheelview.OnWheelChangedListener;
import www.haimeng.com.greedyghost.choosearea.wheelview.WheelView;

/**
 * 产品分类三级联动的全屏弹窗。子分类按上一级的 id 在表里查。换一级分类时刷新二级和三级，换二级时刷新三级。
 * 确定回调 ("一级 二级 三级", 最末一级的分类 id)，取消和标题回调 ("", "")，之后关闭弹窗。
 */
public class ProductTypePopWindow extends PopupWindow implements View.OnClickListener {

    private static final int VISIBLE_ITEMS = 5;

    private Context context;
    private TextView text_cancle;
    private TextView text_yes;
    private TextView text_title;
    private View dateView;
    private WheelView wheel_one;
    private WheelView wheel_two;
    private WheelView wheel_three;
    private InfoWheelAdapter oneAdapter;
    private InfoWheelAdapter twoAdapter;
    private InfoWheelAdapter threeAdapter;
    private HashMap<String, List<Info>> twoMap;
    private HashMap<String, List<Info>> threeMap;
    private LayoutInflater mInflater;

    /**
     * @param position 一级分类开始时选中的位置
     */
    public ProductTypePopWindow(Context context, String title, List<Info> ones,
                               HashMap<String, List<Info>> twoMap,
                               HashMap<String, List<Info>> threeMap, int position) {
        this.context = context;
        this.twoMap = twoMap;
        this.threeMap = threeMap;
        initWindow(title, ones, position);
    }

    //初始化界面
    private void initWindow(String title, List<Info> ones, int position) {
        mInflater = LayoutInflater.from(context);
        dateView = mInflater.inflate(R.layout.three_picker_choose_pop, null);
        text_title = (TextView) dateView.findViewById(R.id.text_title);
        text_cancle = (TextView) dateView.findViewById(R.id.text_cancle);
        text_yes = (TextView) dateView.findViewById(R.id.text_yes);
        wheel_one = (WheelView) dateView.findViewById(R.id.wheel_first);
        wheel_two = (WheelView) dateView.findViewById(R.id.wheel_second);
        wheel_three = (WheelView) dateView.findViewById(R.id.wheel_third);

        oneAdapter = new InfoWheelAdapter(context, ones);
        twoAdapter = new InfoWheelAdapter(context, null);
        threeAdapter = new InfoWheelAdapter(context, null);
        wheel_one.setVisibleItems(VISIBLE_ITEMS);
        wheel_two.setVisibleItems(VISIBLE_ITEMS);
        wheel_three.setVisibleItems(VISIBLE_ITEMS);
        wheel_one.setViewAdapter(oneAdapter);
        wheel_two.setViewAdapter(twoAdapter);
        wheel_three.setViewAdapter(threeAdapter);
        if (position > 0 && position < oneAdapter.getItemsCount()) {
            wheel_one.setCurrentItem(position);
        }
        updateTwo();

        wheel_one.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateTwo();
            }
        });
        wheel_two.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateThree();
            }
        });

        text_title.setText(title);

        text_title.setClickable(true);
        text_title.setOnClickListener(this);
        text_cancle.setClickable(true);
        text_yes.setClickable(true);
        text_cancle.setOnClickListener(this);
        text_yes.setOnClickListener(this);
        this.setContentView(dateView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        this.setFocusable(false);
        this.setOutsideTouchable(true);
    }

    // 按当前的一级分类刷新二级，再刷新三级
    private void updateTwo() {
        Info one = oneAdapter.getInfo(wheel_one.getCurrentItem());
        twoAdapter.setInfos(one != null ? twoMap.get(one.getId()) : null);
        wheel_two.setCurrentItem(0);
        updateThree();
    }

    // 按当前的二级分类刷新三级
    private void updateThree() {
        Info two = twoAdapter.getInfo(wheel_two.getCurrentItem());
        threeAdapter.setInfos(two != null ? threeMap.get(two.getId()) : null);
        wheel_three.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text_cancle:
                onCitySelectorListener.onCitySelectorListener("", "");
                break;
            // 标题也当取消用
            case R.id.text_title:
                onCitySelectorListener.onCitySelectorListener("", "");
                break;
            case R.id.text_yes:
                Info one = oneAdapter.getInfo(wheel_one.getCurrentItem());
                Info two = twoAdapter.getInfo(wheel_two.getCurrentItem());
                Info three = threeAdapter.getInfo(wheel_three.getCurrentItem());
                StringBuilder area = new StringBuilder();
                String areaId = "";
                for (Info info : new Info[]{one, two, three}) {
                    if (info != null) {
                        if (area.length() > 0) {
                            area.append(" ");
                        }
                        area.append(info.getCity_name());
                        areaId = info.getId();
                    }
                }
                onCitySelectorListener.onCitySelectorListener(area.toString(), areaId);
                break;
        }

        this.dismiss();

    }

    public OnCitySelectorListener onCitySelectorListener = null;


    public interface OnCitySelectorListener {
        public void onCitySelectorListener(String area, String areaId);
    }


    public void setOnInterface(OnCitySelectorListener onCitySelectorListener) {
        this.onCitySelectorListener = onCitySelectorListener;
    }

}
