// Stand-in for the pull-to-refresh library's PullToRefreshBase (not served by any registry): a vertical wrapper around a refreshable view; pull down at its top refreshes, pull up at its bottom loads more, per Mode.
package library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel (dp) at the edge that makes a pull count when the finger is lifted. */
    private static final int PULL_DISTANCE_DP = 48;

    private static final int NONE = 0;
    private static final int FROM_START = 1;
    private static final int FROM_END = 2;

    private final T refreshableView;
    private final TextView headerIndicator;
    private final TextView footerIndicator;
    private final boolean initialised;
    private final int touchSlop;
    private final float pullDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;

    // current gesture
    private float downX;
    private float downY;
    private float originY;
    private int pulling = NONE;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

        headerIndicator = createIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        footerIndicator = createIndicator(context);
        super.addView(headerIndicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerIndicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initialised = true;
    }

    /** Builds the wrapped view (called from the constructor, before subclass fields are set). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first content at its top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its last content at its bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a refresh or load; does nothing when none is running. */
    public final void onRefreshComplete() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerIndicator.setVisibility(GONE);
        footerIndicator.setVisibility(GONE);
    }

    /** Children declared in XML go into the wrapped view when it can hold them. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (initialised && refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mode == Mode.DISABLED) {
            return super.dispatchTouchEvent(ev);
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                originY = y;
                pulling = NONE;
                super.dispatchTouchEvent(ev);
                // Keep receiving the gesture even when no child takes it (e.g. an empty list).
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling != NONE) {
                    showPullProgress(y);
                    return true;
                }
                if (!refreshing && startPullIfReady(x, y)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    showPullProgress(y);
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                if (pulling != NONE) {
                    int direction = pulling;
                    pulling = NONE;
                    if (Math.abs(y - originY) >= pullDistance) {
                        startRefresh(direction);
                    } else {
                        hideIndicators();
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                if (pulling != NONE) {
                    pulling = NONE;
                    hideIndicators();
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return pulling != NONE || super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Decides whether this move starts a pull. While the wrapped view still scrolls in the move's
     * direction, the pull origin follows the finger, so only travel past the edge counts.
     */
    private boolean startPullIfReady(float x, float y) {
        float dy = y - originY;
        boolean vertical = Math.abs(y - downY) > Math.abs(x - downX);
        if (dy > 0) {
            if (mode.permitsPullFromStart() && isReadyForPullStart()) {
                if (dy > touchSlop && vertical) {
                    pulling = FROM_START;
                    return true;
                }
            } else {
                originY = y;
            }
        } else if (dy < 0) {
            if (mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                if (-dy > touchSlop && vertical) {
                    pulling = FROM_END;
                    return true;
                }
            } else {
                originY = y;
            }
        }
        return false;
    }

    private void showPullProgress(float y) {
        boolean enough = Math.abs(y - originY) >= pullDistance;
        if (pulling == FROM_START) {
            headerIndicator.setText(enough ? "松开刷新" : "下拉刷新");
            headerIndicator.setVisibility(VISIBLE);
        } else {
            footerIndicator.setText(enough ? "松开加载更多" : "上拉加载更多");
            footerIndicator.setVisibility(VISIBLE);
        }
    }

    private void hideIndicators() {
        if (!refreshing) {
            headerIndicator.setVisibility(GONE);
            footerIndicator.setVisibility(GONE);
        }
    }

    private void startRefresh(int direction) {
        refreshing = true;
        if (direction == FROM_START) {
            footerIndicator.setVisibility(GONE);
            headerIndicator.setText("正在刷新...");
            headerIndicator.setVisibility(VISIBLE);
        } else {
            headerIndicator.setVisibility(GONE);
            footerIndicator.setText("正在加载...");
            footerIndicator.setVisibility(VISIBLE);
        }
        if (onRefreshListener != null) {
            if (direction == FROM_START) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /** For list and grid: the first item's top is in view (or there is nothing to show). */
    static boolean isAbsListAtTop(AbsListView view) {
        if (view.getVisibility() != VISIBLE || view.getCount() == 0 || view.getChildCount() == 0) {
            return true;
        }
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    /** For list and grid: the last item's bottom is in view (or there is nothing to show). */
    static boolean isAbsListAtBottom(AbsListView view) {
        int count = view.getCount();
        int childCount = view.getChildCount();
        if (view.getVisibility() != VISIBLE || count == 0 || childCount == 0) {
            return true;
        }
        return view.getLastVisiblePosition() >= count - 1
                && view.getChildAt(childCount - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    private static TextView createIndicator(Context context) {
        TextView textView = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(Color.GRAY);
        textView.setVisibility(GONE);
        return textView;
    }
}
