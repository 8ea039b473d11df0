/*
 * Supplies wheel item views from text. getItem and getEmptyItem create a view when none is
 * recycled, find its TextView, set the text, and apply the default style only to plain TextViews
 * created here. Subclasses supply getItemText and getItemsCount, and call notifyDataChangedEvent
 * after changing data so every registered observer refreshes. The observer list is created on the
 * first registration.
 */
package www.haimeng.com.greedyghost.choosearea.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮适配器的基类：子类只需给出每项的文字和项数
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /**
     * 不用布局文件，每项是一个新建的 TextView
     */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    /**
     * 没有资源：项本身就是 TextView
     */
    protected static final int NO_RESOURCE = 0;

    /**
     * An opaque grey in ARGB; the size is in sp and the padding in dp, and the padding is
     * converted to pixels when the view is styled.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    public static final int DEFAULT_TEXT_SIZE = 17;
    private static final int DEFAULT_PADDING_DP = 8;

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * 项的布局，-1 表示默认的 TextView
     */
    protected int itemResourceId;

    /**
     * 项布局中 TextView 的 id，0 表示项本身就是 TextView
     */
    protected int itemTextResourceId;

    private List<DataSetObserver> datasetObservers;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The defaults set here make every item a new plain TextView; subclasses may change the
        // two protected fields to use a layout resource instead.
        this.itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
        this.itemTextResourceId = NO_RESOURCE;
    }

    /**
     * 第 index 项的文字
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index returns null instead of a view; with a count of 5, index 5 is
        // already out.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        // With the defaults the view itself is the TextView; if a layout has no matching TextView,
        // the view is returned without text.
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // Null text is shown as empty, so a recycled view cannot keep the previous item's
            // label.
            textView.setText(text != null ? text : "");
            // Styling applies only to built-in TextViews, while inflated layouts keep their own
            // style; it runs on every bind, recycled views included.
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                configureTextView(textView);
            }
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            textView.setText("");
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                configureTextView(textView);
            }
        }
        return convertView;
    }

    /**
     * 默认项的样式：居中、单行、固定字号和颜色
     */
    protected void configureTextView(TextView view) {
        // Converts dp to pixels: 8 dp at density 3.0 gives 24 px, and the int cast truncates
        // fractions.
        int padding = (int) (DEFAULT_PADDING_DP * context.getResources().getDisplayMetrics().density);
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        view.setSingleLine(true);
        view.setPadding(padding, padding, padding, padding);
    }

    /**
     * 在项里找到显示文字的 TextView
     */
    protected TextView getTextView(View view, int textResource) {
        if (view == null) {
            return null;
        }
        if (textResource == NO_RESOURCE) {
            // With NO_RESOURCE the item must itself be a TextView; any other view yields null, and
            // its text is left untouched.
            return view instanceof TextView ? (TextView) view : null;
        }
        View text = view.findViewById(textResource);
        return text instanceof TextView ? (TextView) text : null;
    }

    /**
     * 新建一项的 View：-1 为 TextView，0 为空，其他为布局资源
     */
    protected View getView(int resource, ViewGroup parent) {
        switch (resource) {
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            case NO_RESOURCE:
                // For NO_RESOURCE no view is made, so getItem and getEmptyItem then return null
                // unless a recycled view was passed in.
                return null;
            default:
                // Inflated against the parent for its layout params but not attached; the caller
                // attaches it.
                return inflater.inflate(resource, parent, false);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created only when the first observer registers; before that, the notify
        // methods do nothing.
        if (datasetObservers == null) {
            datasetObservers = new ArrayList<>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /**
     * 数据变了，通知滚轮
     */
    protected void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            // Iterates over a copy so an observer may unregister during the callback without a
            // ConcurrentModificationException.
            for (DataSetObserver observer : new ArrayList<>(datasetObservers)) {
                observer.onChanged();
            }
        }
    }

    /**
     * 数据失效了，通知滚轮
     */
    protected void notifyDataInvalidatedEvent() {
        if (datasetObservers != null) {
            // Uses the same copy-before-iterate rule for invalidation callbacks.
            for (DataSetObserver observer : new ArrayList<>(datasetObservers)) {
                observer.onInvalidated();
            }
        }
    }
}
