package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served; 2.x has another package and API): a layout
 * around one content view that the user pulls down, past the height of its header, to refresh.
 * The header slides in above the content and is told each step; finishRefresh closes it.
 * The footer sits below the content; the lists load their next pages themselves as they scroll,
 * and the layout only tells the footer whether more data may come.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {

    private View content;
    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private ScrollBoundaryDecider scrollBoundaryDecider;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private float headerMaxDragRate = 2.5f;
    private RefreshState state = RefreshState.None;
    /** How far the content is pulled down, in pixels. */
    private int spinner;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child not already set as header or footer is kept, as content. Unlike the
        // library, a header or footer declared in XML is not recognised here.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((refreshHeader == null || child != refreshHeader.getView())
                    && (refreshFooter == null || child != refreshFooter.getView())) {
                content = child;
                break;
            }
        }
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.onInitialized(this, headerHeight(), (int) (headerHeight() * (headerMaxDragRate - 1)));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (refreshFooter != null) {
            removeView(refreshFooter.getView());
        }
        refreshFooter = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.onInitialized(this, 0, 0);
        footer.setNoMoreData(noMoreData);
        return this;
    }

    /**
     * Tells the footer whether the list has reached its end.
     */
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (refreshFooter != null) {
            refreshFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    /**
     * Ends a page load: the footer is told the load finished.
     */
    public SmartRefreshLayout finishLoadMore() {
        if (refreshFooter != null) {
            refreshFooter.onFinish(this, true);
        }
        return this;
    }

    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /**
     * In this stub the flag is only stored and no pull-up load ever happens, unlike the library,
     * where it turns on loading more from the bottom.
     */
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        scrollBoundaryDecider = decider;
        return this;
    }

    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    /**
     * Ends a refresh: the header shows its result for the time it asks, then closes.
     */
    public SmartRefreshLayout finishRefresh() {
        if (state != RefreshState.Refreshing) {
            return this;
        }
        int delay = refreshHeader == null ? 0 : refreshHeader.onFinish(this, true);
        setState(RefreshState.RefreshFinish);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                moveSpinner(0);
                setState(RefreshState.None);
            }
        }, Math.max(delay, 0));
        return this;
    }

    private int headerHeight() {
        View header = refreshHeader == null ? null : refreshHeader.getView();
        if (header == null) {
            return 0;
        }
        int height = header.getMeasuredHeight();
        return height > 0 ? height : header.getMinimumHeight();
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, old, newState);
        }
    }

    private void moveSpinner(int offset) {
        spinner = offset;
        requestLayout();
    }

    private boolean canPull() {
        if (!isEnabled() || !enableRefresh || content == null || state == RefreshState.Refreshing
                || state == RefreshState.RefreshFinish) {
            return false;
        }
        return scrollBoundaryDecider != null ? scrollBoundaryDecider.canRefresh(content)
                : !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    downY = event.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        int height = headerHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int offset = (int) Math.max(0, Math.min((event.getY() - downY) / 2, height * headerMaxDragRate));
                moveSpinner(offset);
                setState(offset >= height && height > 0 ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                if (refreshHeader != null) {
                    refreshHeader.onPulling(height == 0 ? 0 : offset / (float) height, offset, height,
                            (int) (height * (headerMaxDragRate - 1)));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveSpinner(height);
                    setState(RefreshState.Refreshing);
                    if (refreshHeader != null) {
                        refreshHeader.onReleased(this, height, (int) (height * (headerMaxDragRate - 1)));
                        refreshHeader.onStartAnimator(this, height, (int) (height * (headerMaxDragRate - 1)));
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    moveSpinner(0);
                    setState(RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isHeader = refreshHeader != null && child == refreshHeader.getView()
                    || refreshFooter != null && child == refreshFooter.getView();
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    isHeader ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                            : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (refreshHeader != null && child == refreshHeader.getView()) {
                int height = child.getMeasuredHeight();
                child.layout(0, spinner - height, width, spinner);
            } else if (refreshFooter != null && child == refreshFooter.getView()) {
                int top = spinner + (content == null ? 0 : content.getMeasuredHeight());
                child.layout(0, top, width, top + child.getMeasuredHeight());
            } else {
                child.layout(0, spinner, width, spinner + child.getMeasuredHeight());
            }
        }
    }
}
