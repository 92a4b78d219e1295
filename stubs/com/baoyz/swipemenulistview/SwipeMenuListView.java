// Small stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry serves.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows open a menu of buttons when swiped in the set direction. Each row is wrapped
 * in a FrameLayout: child 0 is the adapter's view, child 1 (while open) the menu's LinearLayout.
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;
    private OnSwipeListener mOnSwipeListener;
    private int mDirection = DIRECTION_LEFT;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchPosition;
    private boolean mSwiping;
    private boolean mSwallow;
    private FrameLayout mOpenRow;
    private int mOpenPosition;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mOnMenuStateChangeListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                mSwallow = mOpenRow != null && !hitsMenu(ev);
                if (mSwallow) {
                    closeMenu();
                    return true;
                }
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallow || mSwiping)
                    return true;
                float dx = ev.getX() - mDownX;
                if (mTouchPosition != INVALID_POSITION && dx * mDirection < -mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    // The menu opens in one step once the swipe passes the touch slop, unlike the
                    // library, where the row follows the finger and the menu scrolls open or back
                    // on release.
                    mSwiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (mOnSwipeListener != null)
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    openMenu(mTouchPosition);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallow)
                    return true;
                if (mSwiping) {
                    mSwiping = false;
                    if (mOnSwipeListener != null)
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean hitsMenu(MotionEvent ev) {
        if (mOpenRow.getParent() != this)
            return false;
        View menu = mOpenRow.getChildAt(1);
        Rect rect = new Rect();
        menu.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(menu, rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    private void openMenu(final int position) {
        closeMenu();
        View child = getChildAt(position - getFirstVisiblePosition());
        if (mMenuCreator == null || !(child instanceof FrameLayout))
            return;
        final SwipeMenu menu = new SwipeMenu(getContext());
        menu.setViewType(getAdapter().getItemViewType(position));
        mMenuCreator.create(menu);
        LinearLayout bar = new LinearLayout(getContext());
        int width = 0;
        for (int i = 0; i < menu.mItems.size(); i++) {
            SwipeMenuItem item = menu.mItems.get(i);
            TextView button = new TextView(getContext());
            button.setBackground(item.mBackground);
            button.setText(item.mTitle);
            button.setTextColor(item.mTitleColor);
            button.setTextSize(item.mTitleSize);
            button.setGravity(Gravity.CENTER);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener == null || !mOnMenuItemClickListener.onMenuItemClick(position, menu, index))
                        closeMenu();
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.mWidth, LayoutParams.MATCH_PARENT));
            width += item.mWidth;
        }
        mOpenRow = (FrameLayout) child;
        mOpenPosition = position;
        mOpenRow.addView(bar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                mDirection == DIRECTION_RIGHT ? Gravity.START : Gravity.END));
        mOpenRow.getChildAt(0).setTranslationX(mDirection == DIRECTION_RIGHT ? width : -width);
        if (mOnMenuStateChangeListener != null)
            mOnMenuStateChangeListener.onMenuOpen(position);
    }

    /**
     * Shuts the menu in one step, where the library's row scrolls smoothly closed.
     */
    private void closeMenu() {
        if (mOpenRow == null)
            return;
        FrameLayout row = mOpenRow;
        mOpenRow = null;
        while (row.getChildCount() > 1)
            row.removeViewAt(1);
        row.getChildAt(0).setTranslationX(0);
        if (mOnMenuStateChangeListener != null)
            mOnMenuStateChangeListener.onMenuClose(mOpenPosition);
    }

    private class RowAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        RowAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout row = (FrameLayout) convertView;
            if (row != null && row == mOpenRow)
                closeMenu();
            View content = mAdapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null)
                row = new FrameLayout(getContext());
            if (row.getChildAt(0) != content) {
                row.removeAllViews();
                row.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
