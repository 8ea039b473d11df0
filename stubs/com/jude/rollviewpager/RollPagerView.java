// Stand-in for com.jude.rollviewpager's RollPagerView (not served by any registry): a looping banner that shows one adapter page at a time, plays on every delay, turns on a swipe, reports taps with the real position and keeps its hint dots current.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.hintview.HintView;

/**
 * Keeps one adapter page at a time in a FrameLayout. showPage wraps the index modulo the page
 * count, and clearPage destroys the old page before the new one is instantiated. A main-thread
 * Runnable turns to the next page every playDelay ms, but only while the view is attached and not
 * being touched. dispatchTouchEvent reads a horizontal move beyond the touch slop as a swipe to
 * the next or previous page. A touch that stays within the slop counts as a tap, which
 * performClick reports with the real page index.
 */
public class RollPagerView extends RelativeLayout {

    private final FrameLayout pageContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (getPageCount() > 1) {
                showPage(currentItem + 1);
            }
            schedulePlay();
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onAdapterDataChanged();
        }
    };

    private PagerAdapter adapter;
    private HintView hintView;
    private OnItemClickListener onItemClickListener;
    private int playDelay;
    private int currentItem;
    private Object currentPage;
    private boolean attached;

    // current gesture
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean touching;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);   // it takes taps itself, over its pages
        pageContainer = new FrameLayout(context);
        addView(pageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Turns to the next page every {@code delay} ms (0 or less stops playing). */
    public void setPlayDelay(int delay) {
        playDelay = delay;
        schedulePlay();
    }

    public void setAdapter(PagerAdapter adapter) {
        clearPage();
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        currentItem = 0;
        showPage(0);
        updateHint();
        schedulePlay();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setHintView(HintView hintView) {
        if (this.hintView instanceof View) {
            removeView((View) this.hintView);
        }
        this.hintView = hintView;
        if (hintView instanceof View) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
            params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
            addView((View) hintView, params);
        }
        updateHint();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** The adapter's data changed: show the (clamped) current page again and redo the hint dots. */
    private void onAdapterDataChanged() {
        clearPage();
        showPage(currentItem < getPageCount() ? currentItem : 0);
        updateHint();
        schedulePlay();
    }

    private int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Shows page {@code position}, wrapping around at both ends. */
    private void showPage(int position) {
        int count = getPageCount();
        clearPage();
        if (count == 0) {
            currentItem = 0;
            return;
        }
        currentItem = ((position % count) + count) % count;
        // In this stub a new page replaces the old one at once, with no sliding animation, unlike
        // the library's RollPagerView, which scrolls an inner ViewPager.
        currentPage = adapter.instantiateItem(pageContainer, currentItem);
        if (currentPage instanceof View && ((View) currentPage).getParent() == null) {
            pageContainer.addView((View) currentPage);
        }
        if (hintView != null) {
            hintView.setCurrent(currentItem);
        }
    }

    private void clearPage() {
        if (currentPage != null && adapter != null) {
            adapter.destroyItem(pageContainer, currentItem, currentPage);
        }
        currentPage = null;
        pageContainer.removeAllViews();
    }

    private void updateHint() {
        if (hintView != null) {
            hintView.initView(getPageCount());
            hintView.setCurrent(currentItem);
        }
    }

    private void schedulePlay() {
        handler.removeCallbacks(playNext);
        if (attached && !touching && playDelay > 0) {
            handler.postDelayed(playNext, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedulePlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(playNext);
        super.onDetachedFromWindow();
    }

    /** A tap (by touch or a click) reports the page in view. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onItemClickListener == null || getPageCount() == 0) return handled;
        onItemClickListener.onItemClick(currentItem);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                touching = true;
                schedulePlay();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (dragging) {
                    if (getPageCount() > 1) {
                        showPage(x < downX ? currentItem + 1 : currentItem - 1);
                    }
                } else if (Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
                    performClick();
                }
                dragging = false;
                schedulePlay();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dragging = false;
                schedulePlay();
                break;
            default:
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }
}
