/*
 * RecyclerView that lays items out in a grid, starting with an empty ItemAdapter and no item
 * animations. The column width comes from the GridListView columnWidth attribute, or 48 dp when
 * the attribute is absent or not positive. The nested layout manager turns that width into a span
 * count on the first layout with a known size. Detaching from the window clears the adapter.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;

import app.resources.ResourceIds;

public class GridListView extends RecyclerView {

    public static final int DEFAULT_COLUMN_WIDTH_DP = 48;

    public GridListView(Context context) {
        this(context, null);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the adapter before detaching so the list drops its reference to it.
        setAdapter(null);
        super.onDetachedFromWindow();
    }

    public GridListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = null;
        // Without attributes there is no typed array, so columnWidth stays -1 and the 48 dp
        // default is used.
        if (attrs != null) {
            typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.Styleable.GridListView, defStyle, 0);
        }

        int columnWidth = -1;

        if (typedArray != null) {
            columnWidth = (int) typedArray.getDimensionPixelSize(ResourceIds.Styleable.GridListView_columnWidth, -1);
            typedArray.recycle();
        }

        setHasFixedSize(true);
        // Set the Adapter
        setAdapter(new ItemAdapter());

        // Set the LayoutManager
        LinearLayoutManager lm = new GridAutofitLayoutManager(getContext(), columnWidth);
        // Vertical orientation, so the span count is derived from the width.
        lm.setOrientation(VERTICAL);
        setLayoutManager(lm);

        setItemAnimator(null);

    }

    /**
     * Grid layout manager that chooses the number of columns as the available space divided by
     * columnWidth.
     */
    public class GridAutofitLayoutManager extends GridLayoutManager {

        public int columnWidth;
        /**
         * Starts as true so the first layout with a known size computes the span count.
         */
        public boolean columnWidthChanged = true;

        public GridAutofitLayoutManager(Context context, int columnWidth) {
            super(context, 1);
            // In this constructor, columnWidth names the parameter. setColumnWidth copies the
            // resolved value into the field, which is still 0 at that point.
            columnWidth = resolveColumnWidth(context, columnWidth);
            setColumnWidth(columnWidth);
        }

        public void setColumnWidth(int newColumnWidth) {
            // Ignores non-positive values and repeats of the current width, so no relayout is
            // forced.
            if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
                columnWidth = newColumnWidth;
                columnWidthChanged = true;
            }
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            int width = getWidth();
            int height = getHeight();
            // Recomputed only after a change and once the view has a size. For example, a width of
            // 1080 with no padding and a column width of 144 gives 7 spans; a space narrower than
            // one column still gives 1.
            if (columnWidthChanged && columnWidth > 0 && width > 0 && height > 0) {
                int totalSpace;
                if (getOrientation() == VERTICAL) {
                    totalSpace = width - getPaddingRight() - getPaddingLeft();
                } else {
                    totalSpace = height - getPaddingTop() - getPaddingBottom();
                }
                int spanCount = Math.max(1, totalSpace / columnWidth);
                setSpanCount(spanCount);
                columnWidthChanged = false;
            }
            super.onLayoutChildren(recycler, state);
        }

        public final int resolveColumnWidth(Context context, int columnWidth) {
            if (columnWidth <= 0) {
                // Converts 48 dp to pixels; at density 2 that is 96 px.
                columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        DEFAULT_COLUMN_WIDTH_DP, context.getResources().getDisplayMetrics());
            }

            return columnWidth;
        }


    }
}
