/*
 * Shows a full-screen popup with a title, cancel and confirm text views and a SinglePicker filled
 * from the given Info list, then reports the choice to one registered listener. The constructor
 * inflates and wires the whole layout at once. setOnInterface must be called before any click,
 * because onClick invokes the stored listener directly. Confirm passes the picker's
 * comma-separated value split into name and id. Cancel or title pass two empty strings, and every
 * click then dismisses the popup.
 */
package www.haimeng.com.greedyghost.choosearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import www.haimeng.com.greedyghost.R;

public class SinglePickerPopWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private TextView text_cancle;
    private TextView text_yes;
    private TextView text_title;
    private View contentView;
    private SinglePicker classPicker;
    private LayoutInflater mInflater;

    public SinglePickerPopWindow(Context context, String title, List<Info> single) {
        this.context = context;
        initWindow(title, single);

    }

    //初始化界面
    private void initWindow(String title, List<Info> single) {
        mInflater = LayoutInflater.from(context);
        // Inflated with a null root, so the layout's own root size is not applied; the popup's
        // size comes from setWidth and setHeight below.
        contentView = mInflater.inflate(R.layout.single_picker_choose_pop, null);
        text_title = (TextView) contentView.findViewById(R.id.text_title);
        text_cancle= (TextView) contentView.findViewById(R.id.text_cancle);
        text_yes= (TextView) contentView.findViewById(R.id.text_yes);
        classPicker = (SinglePicker) contentView.findViewById(R.id.classPicker);
        classPicker.setVisibility(View.VISIBLE);
        classPicker.initDatas(single);

        text_title.setText(title);

        text_title.setClickable(true);
        // The title works as a second cancel control: onClick treats its id exactly like
        // text_cancle.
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

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text_cancle:
                onCitySelectorListener.onCitySelectorListener("", "");
                break;
            case R.id.text_title:
                onCitySelectorListener.onCitySelectorListener("", "");
                break;
            case R.id.text_yes:
                // A picker value of "A,7" gives name "A" and id "7"; a value with no comma leaves
                // strs with one element, and strs[1] throws.
                String[] strs = classPicker.getCity_string().split(",");
                onCitySelectorListener.onCitySelectorListener(strs[0], strs[1]);
                break;
        }

        // Reached after every click, including ids the switch does not list, so any click closes
        // the popup.
        this.dismiss();

    }

    /**
     * Stays null until setOnInterface stores a listener; only one listener is kept, and a later
     * call replaces it.
     */
    public OnCitySelectorListener onCitySelectorListener = null;


    public interface OnCitySelectorListener {
        public void onCitySelectorListener(String name, String id);
    }


    public void setOnInterface(OnCitySelectorListener onCitySelectorListener) {
        this.onCitySelectorListener = onCitySelectorListener;
    }

}
