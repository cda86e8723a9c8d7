/*
 * Reports which RecyclerView items are more than half on screen. bindRecyclerView stores the
 * listener and view and adds a scroll listener; each scroll step and each scroll state change runs
 * handleVisibleItems. That pass asks the layout manager for the first and last visible positions
 * and hands each attached item view in that range to reportItemVisibility. There, the item's
 * globally visible rect is compared with half its measured size along the scroll axis, and the
 * listener gets true or false. Every qualifying item is reported on every pass, not only on
 * change, so deduplication is up to the listener.
 */
package impr;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valdanor.core.log.Logger;

/**
 *  RecyclerView Item视图的曝光工具,曝光条件是超过50%可见
 */
public class ItemViewImprUtil {
    /**
     * Called for each qualifying item; when it is null, each report throws, and handleVisibleItems
     * catches and logs that.
     */
    public ItemVisibilityListener visibilityListener;
    public RecyclerView recyclerView;

    /**
     * Stores the listener and view even when it returns early, so a null view never gets
     * a scroll listener and is never reported.
     */
    public void bindRecyclerView(RecyclerView recyclerView,ItemVisibilityListener listener) {
        this.visibilityListener=listener;
        this.recyclerView = recyclerView;
        if (null == this.recyclerView) {
            return;
        }
        // A new scroll listener is added on every call, so binding the same view twice reports
        // each item twice per event.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int state = newState;
                // All three scroll states trigger the same pass, so every drag start, fling and
                // stop re-reports the visible items.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        handleVisibleItems(ItemViewImprUtil.this);
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled fires for each scroll step, so the pass runs many times during one
                // gesture.
                handleVisibleItems(ItemViewImprUtil.this);
            }
        });
    }


    /**
     * 获取StaggeredGridLayoutManager 第一个和最后一个可见条目的ID
     * @param staggeredGridLayoutManager staggeredGridLayoutManager
     * @return array
     */
    public final int[] getStaggeredVisiblePositions(StaggeredGridLayoutManager staggeredGridLayoutManager) {
        int[] staggeredVisiblePositions = new int[2];

        // One slot per span; the range is widened to the smallest first and the largest last
        // position across spans, so two spans with firsts {4, 3} and lasts {9, 10} give [3, 10].
        final int[] firstPositions = new int[staggeredGridLayoutManager.getSpanCount()];
        final int[] Positions = new int[staggeredGridLayoutManager.getSpanCount()];
        staggeredGridLayoutManager.findFirstVisibleItemPositions(firstPositions);
        staggeredGridLayoutManager.findLastVisibleItemPositions(Positions);
        int firstVisibleItemPosition = firstPositions[0];
        int lastVisibleItemPosition = Positions[0];
        for (int i = 1; i < firstPositions.length; i++) {
            if (firstVisibleItemPosition > firstPositions[i]) {
                firstVisibleItemPosition = firstPositions[i];
            }
        }
        for (int i = 1; i < Positions.length; i++) {
            if (lastVisibleItemPosition < Positions[i]) {
                lastVisibleItemPosition = Positions[i];
            }
        }

        staggeredVisiblePositions[0] = firstVisibleItemPosition;
        staggeredVisiblePositions[1] = lastVisibleItemPosition;
        return staggeredVisiblePositions;
    }

    /**
     *  处理recyclerView滚动事件
     * @param util ItemViewImprUtil
     */
    public static void handleVisibleItems(ItemViewImprUtil util) {
        // If Recycler View display none, it is skipped here until it is shown again
        ViewGroup view = util.recyclerView;
        // Nothing is reported, not even false, while the RecyclerView is null, not VISIBLE, under
        // a hidden ancestor or has no pixel on screen.
        if (null == view || view.getVisibility() != View.VISIBLE
                || !util.recyclerView.isShown()|| !util.recyclerView.getGlobalVisibleRect(new Rect())) {
            return;
        }
        try {
            int[] itemPosArray = null;
            // Every branch that continues sets both values, so the loop never reads this default.
            int orientation = RecyclerView.VERTICAL;
            RecyclerView.LayoutManager manager = util.recyclerView.getLayoutManager();
            if (null == manager) {
                Logger.d("ItemViewImprUtil", "handleCurrentVisibleItems manager is null");
                return;
            }
            // GridLayoutManager extends LinearLayoutManager, so it is tested first; both branches
            // read the positions the same way.
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                itemPosArray = new int[]{gridLayoutManager.findFirstVisibleItemPosition(), gridLayoutManager.findLastVisibleItemPosition()};
                orientation = ((GridLayoutManager) manager).getOrientation();
            } else if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                itemPosArray = new int[]{linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition()};
                orientation = ((LinearLayoutManager) manager).getOrientation();
            } else if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) manager;
                itemPosArray = util.getStaggeredVisiblePositions(staggeredLayoutManager);
                orientation = staggeredLayoutManager.getOrientation();
            } else {
                Logger.d("ItemViewImprUtil", "handleCurrentVisibleItems manager=%s", manager.getClass());
                return;
            }
            // The range is inclusive at both ends; a position with no attached view yields null,
            // which reportItemVisibility skips.
            for (int i = itemPosArray[0]; i <= itemPosArray[1]; i++) {
                View itemView = manager.findViewByPosition(i);
                util.reportItemVisibility(itemView, i, orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("ItemViewImprUtil", "handleCurrentVisibleItems Exception=%s", e.toString());
        }
    }

    /**
     * recylerview增加了global的判断条件，isShown，visibility，getGlobalVisibleRect
     *
     * @param position 位置
     */
    public final void reportItemVisibility(View itemView, int position, int orientation) {
        if (itemView == null) {
            return;
        }

        // Items that are hidden, under a hidden ancestor or fully clipped get no callback, so the
        // listener never hears false for them.
        if (itemView.getVisibility() != View.VISIBLE || !itemView.isShown()
                || !itemView.getGlobalVisibleRect(new Rect())) {
            return;
        }

        boolean itemVisible = false;
        boolean showReal = false;
        Rect mRect = new Rect();
        // After the check above this is normally true; mRect receives the item's on-screen part in
        // global coordinates.
        itemVisible = itemView.getGlobalVisibleRect(mRect);

        // Measured height 301 gives half 150 by integer division, so a visible height of 151
        // reports true and 150 reports false; any other orientation value leaves showReal false.
        if (orientation == RecyclerView.VERTICAL) {
            //如果有截断的话实际显示点的位置不会大于一半
            showReal = mRect.height() > itemView.getMeasuredHeight() / 2;
        } else if (orientation == RecyclerView.HORIZONTAL) {
           //如果有截断的话实际显示点的位置不会大于一半
            showReal = mRect.width() > itemView.getMeasuredWidth() / 2;
        }
        if (itemVisible && showReal) {
            visibilityListener.onVisibilityChanged(true, position);
        } else {
            // False is sent on every pass for an item that shows half or less of its size.
            visibilityListener.onVisibilityChanged(false, position);
        }
    }
}
