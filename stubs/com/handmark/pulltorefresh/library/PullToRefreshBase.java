// Stand-in for the handmark pull-to-refresh library's base view
// (com.handmark.pulltorefresh.library.PullToRefreshBase): not served by any registry; a small working
// replacement written from the app's calls. A vertical container around the refreshable view with a
// pull-down header (placed by the subclass) and a pull-up footer below it. A touch drag down at the
// start, or up at the end, past a threshold and released calls the OnRefreshListener2; the header or
// footer then shows its refreshing label until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /** Older names of PULL_FROM_START and PULL_FROM_END. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
        public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    final LoadingLayout mHeaderLayout;
    final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mRefreshing;

    private final int mTouchSlop;
    private final int mThreshold;
    private float mStartY;
    /** 1 while pulling from the start, -1 from the end, 0 otherwise. */
    private int mPulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Builds the wrapped view; it may place mHeaderLayout inside it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /** The stand-in draws no indicator arrows, so there is nothing to show or hide. */
    public void setShowIndicator(boolean showIndicator) {
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The labels of the header (start), the footer (end) or both. */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        if (!includeEnd) {
            return mHeaderLayout;
        }
        if (!includeStart) {
            return mFooterLayout;
        }
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                mHeaderLayout.setPullLabel(label);
                mFooterLayout.setPullLabel(label);
            }

            public void setRefreshingLabel(CharSequence label) {
                mHeaderLayout.setRefreshingLabel(label);
                mFooterLayout.setRefreshingLabel(label);
            }

            public void setReleaseLabel(CharSequence label) {
                mHeaderLayout.setReleaseLabel(label);
                mFooterLayout.setReleaseLabel(label);
            }

            public void setLoadingDrawable(android.graphics.drawable.Drawable drawable) {
                mHeaderLayout.setLoadingDrawable(drawable);
                mFooterLayout.setLoadingDrawable(drawable);
            }

            public void setLastUpdatedLabel(CharSequence label) {
                mHeaderLayout.setLastUpdatedLabel(label);
                mFooterLayout.setLastUpdatedLabel(label);
            }
        };
    }

    /** Shows the header refreshing without calling the listener (the caller loads by itself). */
    void showRefreshing() {
        mRefreshing = true;
        mFooterLayout.reset();
        mHeaderLayout.refreshing();
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = y;
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mStartY;
                if (mPulling == 0 && !mRefreshing) {
                    if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
                        mPulling = 1;
                    } else if (-dy > mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
                        mPulling = -1;
                    } else if (Math.abs(dy) > mTouchSlop) {
                        // The wrapped view scrolls instead; a pull may begin from here.
                        mStartY = y;
                    }
                }
                if (mPulling != 0) {
                    (mPulling > 0 ? mHeaderLayout : mFooterLayout).pull(mPulling * dy / 2 >= mThreshold);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != 0) {
                    LoadingLayout layout = mPulling > 0 ? mHeaderLayout : mFooterLayout;
                    boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mPulling * (y - mStartY) / 2 >= mThreshold;
                    if (release) {
                        mRefreshing = true;
                        layout.refreshing();
                        if (mOnRefreshListener != null) {
                            if (mPulling > 0) {
                                mOnRefreshListener.onPullDownToRefresh(this);
                            } else {
                                mOnRefreshListener.onPullUpToRefresh(this);
                            }
                        }
                    } else {
                        layout.reset();
                    }
                    mPulling = 0;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
