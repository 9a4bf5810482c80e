// Stand-in for the handmark pull-to-refresh library's list
// (com.handmark.pulltorefresh.library.PullToRefreshListView): not served by any registry; a small
// working replacement. Usable from layout XML by its full class name; the XML attributes also reach
// the inner ListView (divider, selector and the like). The pull-down header is the ListView's header
// row at position 0, so adapter items start at position 1. onLoadRefreshing/onLoadRefreshingEnd show
// and hide the refreshing header without calling the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs) {
            private boolean mLastItemVisible;

            // AbsListView calls this whenever its visible items change, whatever scroll listener
            // the app sets on the list.
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                boolean visible = getCount() > getHeaderViewsCount() + getFooterViewsCount()
                        && getLastVisiblePosition() >= getCount() - 1;
                if (visible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = visible;
            }
        };
        listView.setId(android.R.id.list);
        FrameLayout headerRow = new FrameLayout(context);
        headerRow.addView(mHeaderLayout);
        listView.addHeaderView(headerRow, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int last = list.getChildCount() - 1;
        return list.getLastVisiblePosition() >= list.getCount() - 1
                && (last < 0 || list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    /** Shows the refreshing header; doScroll also brings it into view. */
    public void onLoadRefreshing(boolean doScroll) {
        showRefreshing();
        if (doScroll) {
            getRefreshableView().setSelection(0);
        }
    }

    public void onLoadRefreshingEnd() {
        onRefreshComplete();
    }
}
