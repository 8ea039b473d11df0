// Stand-in for the pull-to-refresh library's PullToRefreshGridView (not served by any registry): wraps a GridView set up from the XML's grid attributes.
package library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import internal.EmptyViewMethodAccessor;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    // Sorted ascending, as obtainStyledAttributes requires.
    private static final int[] GRID_ATTRS = {
            android.R.attr.horizontalSpacing,
            android.R.attr.verticalSpacing,
            android.R.attr.stretchMode,
            android.R.attr.columnWidth,
            android.R.attr.numColumns,
    };

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        InternalGridView gridView = new InternalGridView(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, GRID_ATTRS);
            if (a.hasValue(0)) {
                gridView.setHorizontalSpacing(a.getDimensionPixelOffset(0, 0));
            }
            if (a.hasValue(1)) {
                gridView.setVerticalSpacing(a.getDimensionPixelOffset(1, 0));
            }
            if (a.hasValue(2)) {
                gridView.setStretchMode(a.getInt(2, GridView.STRETCH_COLUMN_WIDTH));
            }
            if (a.hasValue(3)) {
                gridView.setColumnWidth(a.getDimensionPixelOffset(3, 0));
            }
            gridView.setNumColumns(a.getInt(4, 1));
            a.recycle();
        }
        return gridView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isAbsListAtTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isAbsListAtBottom(getRefreshableView());
    }

    static class InternalGridView extends GridView implements EmptyViewMethodAccessor {

        InternalGridView(Context context) {
            super(context);
        }

        @Override
        public void setEmptyView(View emptyView) {
            setEmptyViewInternal(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
