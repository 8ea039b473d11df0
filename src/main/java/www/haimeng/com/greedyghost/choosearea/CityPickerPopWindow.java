/*
 * Full-screen popup with three linked wheels whose data comes from a top-level list and two maps
 * keyed by parent id. A change cascades downward: moving the first wheel reloads the second from
 * cityMap and resets it to its first entry, which in turn reloads the third from districtMap. A
 * click builds the result from the three current entries, calls the listener and dismisses the
 * popup, so the listener must be set before any button can be tapped.
 */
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
 * 省、市、区三级联动的全屏弹窗 (产品分类也用它)。换省时刷新市和区，换市时刷新区，下一级按上一级的 id 查。
 * 确定回调 ("省 市 区", 区的 id)，取消和标题回调 ("", "")，之后关闭弹窗。
 */
public class CityPickerPopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Number of rows each wheel shows at once.
     */
    private static final int VISIBLE_ITEMS = 5;

    private Context context;
    private TextView text_cancle;
    private TextView text_yes;
    private TextView text_title;
    private View contentView;
    private WheelView wheel_province;
    private WheelView wheel_city;
    private WheelView wheel_district;
    private InfoWheelAdapter provinceAdapter;
    private InfoWheelAdapter cityAdapter;
    private InfoWheelAdapter districtAdapter;
    /**
     * Maps a province id to its cities; districtMap likewise maps a city id to its districts. Both
     * are read on every change and not copied.
     */
    private HashMap<String, List<Info>> cityMap;
    private HashMap<String, List<Info>> districtMap;
    private LayoutInflater mInflater;

    /**
     * @param position 省一列开始时选中的位置
     */
    public CityPickerPopWindow(Context context, String title, List<Info> provinces,
                               HashMap<String, List<Info>> cityMap,
                               HashMap<String, List<Info>> districtMap, int position) {
        this.context = context;
        this.cityMap = cityMap;
        this.districtMap = districtMap;
        initWindow(title, provinces, position);
    }

    //初始化界面
    private void initWindow(String title, List<Info> provinces, int position) {
        mInflater = LayoutInflater.from(context);
        // Inflated with no parent, because the popup rather than a view hierarchy hosts it.
        contentView = mInflater.inflate(R.layout.three_picker_choose_pop, null);
        text_title = (TextView) contentView.findViewById(R.id.text_title);
        text_cancle = (TextView) contentView.findViewById(R.id.text_cancle);
        text_yes = (TextView) contentView.findViewById(R.id.text_yes);
        wheel_province = (WheelView) contentView.findViewById(R.id.wheel_first);
        wheel_city = (WheelView) contentView.findViewById(R.id.wheel_second);
        wheel_district = (WheelView) contentView.findViewById(R.id.wheel_third);

        provinceAdapter = new InfoWheelAdapter(context, provinces);
        // The second and third wheels start empty, and updateCities fills them once the first
        // wheel's position is set.
        cityAdapter = new InfoWheelAdapter(context, null);
        districtAdapter = new InfoWheelAdapter(context, null);
        wheel_province.setVisibleItems(VISIBLE_ITEMS);
        wheel_city.setVisibleItems(VISIBLE_ITEMS);
        wheel_district.setVisibleItems(VISIBLE_ITEMS);
        wheel_province.setViewAdapter(provinceAdapter);
        wheel_city.setViewAdapter(cityAdapter);
        wheel_district.setViewAdapter(districtAdapter);
        // Only a value from 1 up to count - 1 moves the wheel; 0, or an out-of-range value such as
        // 7 with five provinces, leaves it where it starts.
        if (position > 0 && position < provinceAdapter.getItemsCount()) {
            wheel_province.setCurrentItem(position);
        }
        // Runs after the first wheel's position is set and before any listener is attached, so the
        // lower wheels match the initial province without firing a change callback.
        updateCities();

        // A province change rebuilds both lower wheels; a city change rebuilds only the districts.
        wheel_province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        wheel_city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDistricts();
            }
        });

        text_title.setText(title);

        text_title.setClickable(true);
        text_title.setOnClickListener(this);
        text_cancle.setClickable(true);
        text_yes.setClickable(true);
        text_cancle.setOnClickListener(this);
        text_yes.setOnClickListener(this);
        this.setContentView(contentView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        this.setFocusable(false);
        this.setOutsideTouchable(true);
    }

    // 按当前的省刷新市，再刷新区
    private void updateCities() {
        // An empty first wheel gives a null province, and a province id missing from cityMap gives
        // a null list; the adapter turns either case into an empty city wheel.
        Info province = provinceAdapter.getInfo(wheel_province.getCurrentItem());
        cityAdapter.setInfos(province != null ? cityMap.get(province.getId()) : null);
        // Resetting to the first city keeps the index from pointing past a shorter list for the
        // new province.
        wheel_city.setCurrentItem(0);
        updateDistricts();
    }

    // 按当前的市刷新区
    private void updateDistricts() {
        Info city = cityAdapter.getInfo(wheel_city.getCurrentItem());
        districtAdapter.setInfos(city != null ? districtMap.get(city.getId()) : null);
        // Same reset for the districts of the newly chosen city.
        wheel_district.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {

        // Cancel and title both report two empty strings, which lets the listener tell a cancel
        // from a choice.
        switch (v.getId()) {
            case R.id.text_cancle:
                onCitySelectorListener.onCitySelectorListener("", "");
                break;
            // 标题也当取消用
            case R.id.text_title:
                onCitySelectorListener.onCitySelectorListener("", "");
                break;
            case R.id.text_yes:
                Info province = provinceAdapter.getInfo(wheel_province.getCurrentItem());
                Info city = cityAdapter.getInfo(wheel_city.getCurrentItem());
                Info district = districtAdapter.getInfo(wheel_district.getCurrentItem());
                StringBuilder area = new StringBuilder();
                String areaId = "";
                // Null levels are skipped, so names are joined by single spaces and areaId ends as
                // the id of the deepest present level; a province with no cities gives (its name,
                // its id), and three empty wheels give ("", "").
                for (Info info : new Info[]{province, city, district}) {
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

        // Dismisses after every click, whichever view was tapped.
        this.dismiss();

    }

    /**
     * Public and null by default; setOnInterface assigns it.
     */
    public OnCitySelectorListener onCitySelectorListener = null;


    public interface OnCitySelectorListener {
        public void onCitySelectorListener(String area, String areaId);
    }


    public void setOnInterface(OnCitySelectorListener onCitySelectorListener) {
        this.onCitySelectorListener = onCitySelectorListener;
    }

}
