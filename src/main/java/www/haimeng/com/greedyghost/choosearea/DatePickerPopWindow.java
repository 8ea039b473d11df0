/*
 * Full-screen date popup with three numeric wheels, with today's date parsed once from a
 * yyyyMMddHHmmss string in the constructor. The year wheel counts down from the current year. Each
 * year change rebuilds the month wheel and then the day wheel, and each month change rebuilds the
 * day wheel, so the ranges always fit the chosen year and month. The chosen date is read back from
 * the wheel indexes by getYear, getMonth and getDay instead of being stored.
 */
package www.haimeng.com.greedyghost.choosearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.choosearea.wheelview.NumericWheelAdapter;
import www.haimeng.com.greedyghost.choosearea.wheelview.OnWheelChangedListener;
import www.haimeng.com.greedyghost.choosearea.wheelview.WheelView;
import www.haimeng.com.greedyghost.constant.Constant;

/**
 * 年、月、日三个滚轮的全屏弹窗。年份从今年往前 span 年；每月的天数随年月变化。
 * 选生日（mode 为 Constant.BIRTHDAY）时不能选今天以后的日期。
 * 确定回调 (当天 0 点的毫秒数, "yyyy-MM-dd")，取消和标题回调 ("", "")，之后关闭弹窗。
 */
public class DatePickerPopWindow extends PopupWindow implements View.OnClickListener {

    private static final int VISIBLE_ITEMS = 5;

    private Context context;
    private TextView text_cancle;
    private TextView text_yes;
    private TextView text_title;
    private View dateView;
    private WheelView wheel_year;
    private WheelView wheel_month;
    private WheelView wheel_day;
    private LayoutInflater mInflater;

    /**
     * Today's fields are kept so the ranges can be recomputed without parsing again; nowMonth and
     * nowDay are 1-based.
     */
    private int mode;
    private int nowYear;
    private int nowMonth;
    private int nowDay;

    /**
     * @param now   当前时间，格式 yyyyMMddHHmmss
     * @param mode  Constant.BIRTHDAY 为选生日
     * @param span  往前可选的年数
     * @param title 标题
     */
    public DatePickerPopWindow(Context context, String now, int mode, int span, String title) {
        this.context = context;
        this.mode = mode;
        // Only the first eight characters are read, so now must start with eight digits; a shorter
        // or non-numeric string throws from substring or parseInt.
        nowYear = Integer.parseInt(now.substring(0, 4));
        nowMonth = Integer.parseInt(now.substring(4, 6));
        nowDay = Integer.parseInt(now.substring(6, 8));
        initWindow(title, span);
    }

    //初始化界面
    private void initWindow(String title, int span) {
        mInflater = LayoutInflater.from(context);
        dateView = mInflater.inflate(R.layout.date_picker_choose_pop, null);
        text_title = (TextView) dateView.findViewById(R.id.text_title);
        text_cancle = (TextView) dateView.findViewById(R.id.text_cancle);
        text_yes = (TextView) dateView.findViewById(R.id.text_yes);
        wheel_year = (WheelView) dateView.findViewById(R.id.wheel_year);
        wheel_month = (WheelView) dateView.findViewById(R.id.wheel_month);
        wheel_day = (WheelView) dateView.findViewById(R.id.wheel_day);
        wheel_year.setVisibleItems(VISIBLE_ITEMS);
        wheel_month.setVisibleItems(VISIBLE_ITEMS);
        wheel_day.setVisibleItems(VISIBLE_ITEMS);

        // 年份倒序：第 0 项是今年，第 i 项是 nowYear - i
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, nowYear, nowYear - Math.max(0, span));
        // A negative span is raised to zero just above, leaving only the current year; span 3
        // covers nowYear down to nowYear - 3.
        yearAdapter.setLabel("年");
        wheel_year.setViewAdapter(yearAdapter);
        wheel_year.setCurrentItem(0);
        // Each setCurrentItem follows the rebuild of its own wheel, so the index applies to the
        // new range; nowMonth - 1 always fits, because even in birthday mode the current year
        // allows months up to nowMonth.
        updateMonths();
        wheel_month.setCurrentItem(nowMonth - 1);
        updateDays();
        wheel_day.setCurrentItem(nowDay - 1);

        // Months are rebuilt before days, because the allowed day range depends on both year and
        // month.
        wheel_year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateMonths();
                updateDays();
            }
        });
        wheel_month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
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

    private int getYear() {
        // Index 0 is the current year, so index 2 means nowYear - 2.
        return nowYear - wheel_year.getCurrentItem();
    }

    private int getMonth() {
        // Wheel indexes are 0-based while months and days start at 1.
        return wheel_month.getCurrentItem() + 1;
    }

    private int getDay() {
        return wheel_day.getCurrentItem() + 1;
    }

    private boolean isBirthday() {
        return mode == Constant.BIRTHDAY;
    }

    // 月份 1-12，选生日时今年只到本月（滚轮会把超出的当前项收回到最后一项）
    private void updateMonths() {
        // In birthday mode with today in month 5, the current year offers months 1-5 and any
        // earlier year offers 1-12; other modes always offer 1-12.
        int maxMonth = isBirthday() && getYear() == nowYear ? nowMonth : 12;
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, maxMonth, "%02d");
        monthAdapter.setLabel("月");
        wheel_month.setViewAdapter(monthAdapter);
    }

    // 天数跟着年月走，选生日时本月只到今天
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time and the other fields, so only the year, month and day
        // set next count when the month length is asked for.
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        // getActualMaximum accounts for leap years: February gives 29 in a leap year and 28
        // otherwise.
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (isBirthday() && getYear() == nowYear && getMonth() == nowMonth) {
            maxDay = Math.min(maxDay, nowDay);
        }
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, maxDay, "%02d");
        dayAdapter.setLabel("日");
        wheel_day.setViewAdapter(dayAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text_cancle:
                onTimeSelectorListener.onTimeSelectorListener("", "");
                break;
            // 标题也当取消用
            case R.id.text_title:
                onTimeSelectorListener.onTimeSelectorListener("", "");
                break;
            case R.id.text_yes:
                Calendar calendar = Calendar.getInstance();
                // After clear() the time fields are zero, so timeStamp is midnight of the chosen
                // day in the device's default time zone.
                calendar.clear();
                calendar.set(getYear(), getMonth() - 1, getDay());
                String timeStamp = String.valueOf(calendar.getTimeInMillis());
                // Locale.US keeps the digits ASCII whatever the device locale is.
                String time = String.format(Locale.US, "%04d-%02d-%02d", getYear(), getMonth(), getDay());
                onTimeSelectorListener.onTimeSelectorListener(timeStamp, time);
                break;
        }

        // Dismisses after every click, whichever view was tapped.
        this.dismiss();

    }

    /**
     * Public and null by default; setOnInterface assigns it.
     */
    public OnTimeSelectorListener onTimeSelectorListener = null;


    public interface OnTimeSelectorListener {
        public void onTimeSelectorListener(String timeStamp, String time);
    }


    public void setOnInterface(OnTimeSelectorListener onTimeSelectorListener) {
        this.onTimeSelectorListener = onTimeSelectorListener;
    }

}
