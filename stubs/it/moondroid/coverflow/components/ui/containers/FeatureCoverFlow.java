// Small stand-in for the android-coverflow library (it.moondroid.coverflow), which no registry serves.
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows the adapter's item views side by side, overlapping by the spacing factor, with one item in
 * the middle. Dragging moves the row; on release it settles on the nearest item and reports it.
 */
public class FeatureCoverFlow extends AdapterView<Adapter> {

    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position);

        void onScrolling();
    }

    private Adapter mAdapter;
    private OnScrollPositionListener mScrollListener;
    private float mSpacing = 0.5f;
    private int mPosition;
    private float mOffset;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private final int mTouchSlop;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    public void setSpacing(float spacing) {
        mSpacing = spacing;
        requestLayout();
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        mScrollListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(mObserver);
        mPosition = 0;
        mOffset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(mPosition);
    }

    @Override
    public void setSelection(int position) {
        mPosition = Math.max(0, Math.min(getChildCount() - 1, position));
        mOffset = 0;
        layoutItems();
        if (mScrollListener != null)
            mScrollListener.onScrolledToPosition(mPosition);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null)
            return;
        if (getChildCount() != mAdapter.getCount()) {
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, i, lp != null ? lp : generateDefaultLayoutParams(), true);
                child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
            }
        }
        layoutItems();
    }

    /**
     * Lays items out flat at their measured size, unlike the library's cover flow, which also
     * rotates, scales and reflects the covers beside the middle one.
     */
    private void layoutItems() {
        int center = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = Math.round(center + (i - mPosition) * w * mSpacing + mOffset) - w / 2;
            int y = (getHeight() - h) / 2;
            child.layout(x, y, x + w, y + h);
        }
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Outer items first, the middle one last (on top).
        int middle = Math.min(mPosition, childCount - 1);
        return i < middle ? i : childCount - 1 - (i - middle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
                    mDragging = true;
                if (mDragging) {
                    mOffset += ev.getX() - mLastX;
                    mLastX = ev.getX();
                    layoutItems();
                    if (mScrollListener != null)
                        mScrollListener.onScrolling();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    View middle = getSelectedView();
                    float step = middle == null ? 0 : middle.getWidth() * mSpacing;
                    // Jumps straight to the nearest item, with none of the library's fling or
                    // animated scroll to it.
                    setSelection(step == 0 ? mPosition : mPosition - Math.round(mOffset / step));
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    for (int j = getChildCount() - 1; j >= 0; j--) {
                        int i = getChildDrawingOrder(getChildCount(), j);
                        View child = getChildAt(i);
                        if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                                && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                            performItemClick(child, i, mAdapter.getItemId(i));
                            break;
                        }
                    }
                }
                break;
        }
        return true;
    }
}
