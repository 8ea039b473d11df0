/*
 * A vertical picker that keeps one child view per slot, from one row above the top visible row to
 * one row below the bottom one, all centred on currentItem. The adapter supplies these views in
 * rebuildItems, which runs again whenever the adapter, its data, the visible count, the cyclic
 * flag or the current item changes. onMeasure takes the row height from the tallest child, and
 * onLayout stacks the rows by slot times itemHeight plus scrollingOffset. Touches feed doScroll,
 * which moves the offset and steps currentItem. finishScrolling then zeroes the offset, and onTap
 * picks the row under the finger.
 */
package www.haimeng.com.greedyghost.choosearea.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import www.haimeng.com.greedyghost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：当前项居中高亮，上下显示相邻的项。竖直拖动按项高换项，松手后对齐；点击某项即选中它。
 */
public class WheelView extends ViewGroup {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Minimum row height in dp; also gives itemHeight a non-zero value before the first measure
     * pass.
     */
    private static final int MIN_ITEM_HEIGHT_DP = 40;
    /**
     * ARGB colours: dark text for the centred row, grey for the others, light grey for the two
     * divider lines.
     */
    private static final int CURRENT_TEXT_COLOR = 0xFF222222;
    private static final int OTHER_TEXT_COLOR = 0xFFAAAAAA;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * When true, indices wrap modulo the item count, so the wheel has no ends.
     */
    private boolean isCyclic = false;

    // 项高和拖动中的偏移（像素，向下为正）
    private int itemHeight;
    private int scrollingOffset = 0;
    // 子 View 对应的位置：-(half+1) .. half+1，相对当前项
    private int firstSlot;

    /**
     * Y already applied to the offset; it only advances by whole pixels, so fractions carry into
     * the next move.
     */
    private float lastTouchY;
    /**
     * Y of ACTION_DOWN, used to test whether the finger has passed touchSlop.
     */
    private float downTouchY;
    private boolean isScrollingPerformed = false;
    /**
     * Distance the finger must travel before a press becomes a drag.
     */
    private final int touchSlop;

    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    /**
     * Any data change or invalidation from the adapter refetches all row views.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        // touchSlop is final, so each constructor sets it before init.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    private void init() {
        itemHeight = dp(MIN_ITEM_HEIGHT_DP);
        linePaint.setColor(LINE_COLOR);
        // dp(1) can round to 0 on very low densities, so the stroke is clamped to at least 1 px.
        linePaint.setStrokeWidth(Math.max(1, dp(1)));
        setClickable(true);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; for example 40 dp at density 1.5 gives (int)(60 + 0.5) =
        // 60.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setVisibleItems(int count) {
        // Values below 1 are raised to 1, so the wheel has at least one row.
        visibleItems = Math.max(1, count);
        rebuildItems();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            // The observer is detached from the old adapter, so its later changes no longer
            // rebuild this wheel.
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // An empty wheel ignores the call. Out-of-range indices wrap when cyclic (count 10, index
        // -1 gives 9) and are ignored otherwise.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        // Rows are rebuilt and listeners told only on a real change; listeners run after the
        // rebuild, so they see the new views.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            notifyChangingListeners(old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy, so a listener may add or remove listeners during its callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    /**
     * 相对当前项 offset 的项的下标，不存在时为 -1
     */
    private int itemIndexAt(int offset) {
        // Example: count 10, currentItem 9, offset 2 gives 11, which wraps to 1 when cyclic and
        // gives -1 otherwise.
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        int index = currentItem + offset;
        if (isCyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    /**
     * 按当前项重新取各行的 View（复用原有的子 View）
     */
    private void rebuildItems() {
        int count = getItemsCount();
        // Keeps currentItem in range after the data shrinks; with no items it becomes 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // With visibleItems 5: half 2, firstSlot -3, lastSlot 3, so seven children, one beyond
        // each visible edge.
        int half = visibleItems / 2;
        firstSlot = -(half + 1);
        int lastSlot = visibleItems - half;
        // Old children are kept in slot order and handed back to the adapter as convert views for
        // the same position.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        if (viewAdapter == null || count == 0) {
            requestLayout();
            invalidate();
            return;
        }
        for (int slot = firstSlot; slot <= lastSlot; slot++) {
            int pos = slot - firstSlot;
            View convert = pos < old.size() ? old.get(pos) : null;
            int index = itemIndexAt(slot);
            // Slots past the ends of a non-cyclic list get the adapter's empty item; a null result
            // becomes a blank View.
            View item = index >= 0 ? viewAdapter.getItem(index, convert, this)
                    : viewAdapter.getEmptyItem(convert, this);
            if (item == null) {
                item = new View(getContext());
            }
            // A reused view may still have a parent, which addView does not accept.
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            if (item instanceof TextView) {
                ((TextView) item).setTextColor(slot == 0 ? CURRENT_TEXT_COLOR : OTHER_TEXT_COLOR);
            }
            // 每项带同一个 id，点某项（performClick）与在滚轮上点它效果相同
            if (item.getId() == NO_ID) {
                item.setId(R.id.wheel_item);
            }
            // Only real items select on click; empty rows lose their listener and clickability,
            // because a convert view may carry both from an earlier item.
            if (index >= 0) {
                final int itemIndex = index;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTappedItem(itemIndex);
                    }
                });
            } else {
                item.setOnClickListener(null);
                item.setClickable(false);
            }
            addView(item);
        }
        updateSlotVisibility();
        requestLayout();
        invalidate();
    }

    /**
     * 边上多出的两行只在拖动露出时可见
     */
    private void updateSlotVisibility() {
        int n = getChildCount();
        if (n == 0) {
            return;
        }
        // The extra top row shows only while content is dragged down (positive offset), the bottom
        // row only while it is dragged up.
        getChildAt(0).setVisibility(scrollingOffset > 0 ? VISIBLE : INVISIBLE);
        getChildAt(n - 1).setVisibility(scrollingOffset < 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Each child may be as wide as the space inside the padding; an unspecified parent width
        // leaves them unbounded.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - getPaddingLeft() - getPaddingRight()),
                MeasureSpec.AT_MOST);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        // Row height is the tallest child's measured height, but never less than 40 dp.
        int maxHeight = dp(MIN_ITEM_HEIGHT_DP);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, unspecified);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        itemHeight = maxHeight;

        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Desired height is one row per visible item plus padding; resolveSize then applies the
        // parent's limits.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        // A second pass forces every child to the full inner width and exactly itemHeight, so all
        // rows match.
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
    }

    private int getCenterTop() {
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres one row in the padded area; for example height 300, no padding and itemHeight 60
        // give (300 - 60) / 2 = 120.
        return getPaddingTop() + (inner - itemHeight) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerTop = getCenterTop();
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            int slot = firstSlot + i;
            // For example centerTop 120, itemHeight 60, slot -3 and offset 0 give top -60, just
            // above the view.
            int top = centerTop + slot * itemHeight + scrollingOffset;
            getChildAt(i).layout(left, top, right, top + itemHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dividers are drawn after the children so they sit on top, framing the centred row.
        super.dispatchDraw(canvas);
        int centerTop = getCenterTop();
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 所有触摸都由滚轮自己处理
        return getItemsCount() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or empty wheels decline the event, so it can go to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouchY = event.getY();
                lastTouchY = downTouchY;
                if (getParent() != null) {
                    // Stops scrolling parents from taking the gesture away mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger has moved past touchSlop from the down point, and
                // scroll start is announced once per drag.
                if (!isScrollingPerformed && Math.abs(event.getY() - downTouchY) > touchSlop) {
                    isScrollingPerformed = true;
                    notifyScrollingListenersAboutStart();
                }
                if (isScrollingPerformed) {
                    // 只扣掉已滚过的整像素，小数留到下一次
                    int delta = (int) (event.getY() - lastTouchY);
                    lastTouchY += delta;
                    doScroll(delta);
                } else {
                    // Before the drag starts, lastTouchY follows the finger, so the first scroll
                    // step does not include the slop distance.
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isScrollingPerformed) {
                    finishScrolling();
                } else {
                    // Lifting without a drag counts as a tap.
                    onTap(event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag settles like a release, but a cancel never counts as a tap.
                if (isScrollingPerformed) {
                    finishScrolling();
                }
                break;
        }
        return true;
    }

    /**
     * 拖动 delta 像素：每过半个项高换一项
     */
    private void doScroll(int delta) {
        // Example: itemHeight 60 (half 30) and offset 35: a previous item exists, so offset
        // becomes -25 and the previous item becomes current. The loops cover moves that pass
        // several rows at once, and each step rebuilds the rows.
        scrollingOffset += delta;
        int half = itemHeight / 2;
        while (scrollingOffset > half && itemIndexAt(-1) >= 0) {
            scrollingOffset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (scrollingOffset < -half && itemIndexAt(1) >= 0) {
            scrollingOffset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        // 到头了就只能拉出一点
        if (itemIndexAt(-1) < 0 && scrollingOffset > half) {
            scrollingOffset = half;
        }
        if (itemIndexAt(1) < 0 && scrollingOffset < -half) {
            scrollingOffset = -half;
        }
        updateSlotVisibility();
        requestLayout();
        invalidate();
    }

    /**
     * 松手：对齐到当前项
     */
    private void finishScrolling() {
        isScrollingPerformed = false;
        // Settling is immediate, with no animation: the offset returns to 0 and the current item
        // stays the one chosen while dragging.
        scrollingOffset = 0;
        updateSlotVisibility();
        requestLayout();
        invalidate();
        notifyScrollingListenersAboutEnd();
    }

    /**
     * 点击：选中被点的项并通知点击监听
     */
    private void onTap(float y) {
        // Example: centerTop 200 and itemHeight 100; y 350 gives floor(1.5) = 1, the next item,
        // and y 150 gives floor(-0.5) = -1, the previous one.
        int offset = (int) Math.floor((y - getCenterTop()) / (float) itemHeight);
        int index = itemIndexAt(offset);
        if (index < 0) {
            return;
        }
        selectTappedItem(index);
        // Also runs the wheel's own click handling through performClick.
        performClick();
    }

    private void selectTappedItem(int index) {
        // A tap on a different row is wrapped in scroll start and end notices around the change;
        // click listeners are told even when the row was already current.
        if (index != currentItem) {
            notifyScrollingListenersAboutStart();
            setCurrentItem(index);
            notifyScrollingListenersAboutEnd();
        }
        notifyClickListenersAboutClick(index);
    }
}
