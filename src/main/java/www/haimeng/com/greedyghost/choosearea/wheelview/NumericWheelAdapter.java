package www.haimeng.com.greedyghost.choosearea.wheelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * The default max value *
     */
    public static final int DEFAULT_MAX_VALUE = 9;

    /**
     * The default min value *
     */
    private static final int DEFAULT_MIN_VALUE = 0;

    private String label;
    // Values
    private int minValue;
    private int maxValue;
    /**
     * True when the range is ascending. It is only updated as a side effect of getItemsCount().
     */
    private boolean zhen = true;

    // format
    private String format;

    /**
     * Constructor
     *
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * Constructor
     *
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format   the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence itemText;
        // only non-positive indexes are range-checked against the item count
        if (index >= 0 && (index <= 0 ? -index : 0) < getItemsCount()) {
            // Ascending example: min 0, max 9 gives 10 items, and index 3 gives "3", or
            // String.format(format, 3) when a format is set.
            int value = minValue + index;
            itemText=format!=null? String.format(format, value):Integer.toString(value);
        } else if (index<=0&& (index <= 0 ? -index : 0) < getItemsCount()) {
            // Descending example: min 10, max 5 gives index -2, which yields 10 + (-2) = 8.
            int value = minValue + index;
            itemText=format!=null? String.format(format, value):Integer.toString(value);
        } else {
            itemText=null;
        }

        return itemText;
    }

    @Override
    public int getItemsCount() {
        int count;
        // A reversed range is allowed. For min 10 and max 5 the count is 10 - 5 + 1 = 6.
        if (maxValue < minValue) {
            zhen = false;
            count = minValue - maxValue + 1;
        } else {
            zhen = true;
            count = maxValue - minValue + 1;
        }
        return count;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view;
        // getItemsCount() is called here before zhen is read below, so zhen matches the current
        // range.
        if (index >= 0 && index < getItemsCount()) {
            if (cachedView == null) {
                cachedView = getView(itemResourceId, parent);
            }
            TextView textView = getTextView(cachedView, itemTextResourceId);
            if (textView != null) {
                CharSequence text;
                if(zhen) {
                    text = getItemText(index);
                }else{
                    // When descending, the index is negated so the values count down from
                    // minValue, for example index 2 gives 10 - 2 = 8.
                    text = getItemText(-index);
                }
                if (text == null) {
                    text = "";
                }
                // The optional label is appended to every item, for example "8" plus a label.
                textView.setText(text + (label != null ? label : ""));

                // default text view item (no custom layout)
                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView);
                }
            }
            view = cachedView;
        } else {
            view = null;
        }
        return view;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
