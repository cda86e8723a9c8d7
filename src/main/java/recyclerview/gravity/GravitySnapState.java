package recyclerview.gravity;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Mutable snap state shared with GravityPagerSnapHelper. gravity is fixed at construction, while
 * isRtl and the helpers are filled in later by the snap helper.
 */
public class GravitySnapState {
    public boolean snapPending;
    public boolean snapToLast;

    /**
     * Can be used as an indicator of RTL layout
     */
    public boolean isRtl;
    /**
     * The current gravity
     */
    public int gravity;
    /**
     * The callback that will be notified when a snap change happens.
     */
    public SnapPositionListener listener;
    /**
     * The {@link OrientationHelper}s for the attached {@link RecyclerView.LayoutManager}.
     */
    public OrientationHelper verticalHelper;
    public OrientationHelper horizontalHelper;

    /**
     * Scroll listener which triggers {@link SnapPositionListener#onSnapPosition(int)}
     * callback whenever there is a snap change.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Settling clears any pending snap, so the listener fires only if the list goes idle
            // with no settle since findSnapView last set snapPending.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING)
                snapPending = false;

            if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPending && listener != null) {
                int snapPosition = RecyclerView.NO_POSITION;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only LinearLayoutManager and its subclasses can report. Any other layout manager
                // leaves NO_POSITION, so no callback is made.
                if (layoutManager instanceof LinearLayoutManager) {
                    // START and TOP report the first completely visible item. END and BOTTOM
                    // report the last one.
                    if (gravity == Gravity.START || gravity == Gravity.TOP) {
                        snapPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    } else if (gravity == Gravity.END || gravity == Gravity.BOTTOM) {
                        snapPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    }
                }
                if (snapPosition != RecyclerView.NO_POSITION)
                    listener.onSnapPosition(snapPosition);
                // Cleared even when nothing was reported, so each pending snap is reported at most
                // once.
                snapPending = false;
            }
        }
    };

    /**
     * @param gravity The current gravity. It must be one of {@link Gravity#START} or {@link Gravity#END} or {@link Gravity#BOTTOM} or {@link Gravity#TOP}
     * @param listener The callback that will be notified when a snap change happens
     */
    public GravitySnapState(int gravity, boolean multipleOfListSize, @Nullable SnapPositionListener listener) {
        // Gravity must equal one of the four constants exactly. Combined flags such as START | TOP
        // throw.
        if (gravity == Gravity.START || gravity == Gravity.END || gravity == Gravity.BOTTOM || gravity == Gravity.TOP) {
            this.snapToLast = multipleOfListSize;
            this.gravity = gravity;
            this.listener = listener;
        } else {
            throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP constants");
        }


    }

    /**
     * Calculates the required scrolled distance so the distance between targetView and end of the container is zero.<br>
     * Handles RTL mode when the layout direction is RTL and {@link #gravity} is START or END
     * @param targetView The target view which compared to the end of the container
     * @param upcomingView TRUE if we want to calculate distance to the upcoming view, otherwise FALSE<br>
     * This is for RTL mode only
     * @return The required scrolled distance<br>
     * if targetView is already on end of the container, 0 will be returned
     */
    public final int getDistanceToEnd(View targetView, @NonNull OrientationHelper helper, boolean upcomingView) {
        // The RTL swap passes upcomingView=true, which stops the two distance methods from calling
        // each other forever.
        if (isRtl && !upcomingView)
            return getDistanceToStart(targetView, helper, true);

        // Positive means the view's end lies past the padded end. Example: decorated end 1100, end
        // after padding 1080 gives 20.
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    /**
     * Calculates the required scrolled distance so the distance between targetView and start of the container is zero.<br>
     * Handles RTL mode when the layout direction is RTL and {@link #gravity} is START or END
     * @param targetView The target view which compared to the start of the container
     * @param upcomingView TRUE if we want to calculate distance to the upcoming view, otherwise FALSE<br>
     * This is for RTL mode only
     * @return The required scrolled distance<br>
     * if targetView is already on start of the container, 0 will be returned
     */
    public final int getDistanceToStart(View targetView, @NonNull OrientationHelper helper, boolean upcomingView) {
        if (isRtl && !upcomingView)
            return getDistanceToEnd(targetView, helper, true);

        // Example: decorated start 40, start after padding 16 gives 24; a negative result means
        // the view starts before the padding.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * Finds the view which corresponds to the end of bounds of the container<br>
     * Handles RTL mode when the layout direction is RTL and {@link #gravity} is START or END
     * @param layoutManager The RecyclerView's layout manager
     * @param helper The OrientationHelper that can be used to get layout positions through
     * @return The view on end of bounds of the container (nullable)
     */
    @Nullable
    public final View findStartSnapView(RecyclerView.LayoutManager layoutManager, @NonNull OrientationHelper helper) {
        // Starts from the last visible item (the first when reversed) and snaps to it only if more
        // than half of it is shown.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            boolean reverseLayout = linearLayoutManager.getReverseLayout();

            int visiblePos = RecyclerView.NO_POSITION;
            if (reverseLayout) {
                visiblePos = linearLayoutManager.findFirstVisibleItemPosition();
            } else {
                visiblePos = linearLayoutManager.findLastVisibleItemPosition();
            }

            // Grids step a whole row back, so a neighbor is spanCount positions away. Example:
            // spanCount 3, visiblePos 7 gives position 4.
            int spanCount = 1;
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                spanCount = gridLayoutManager.getSpanCount();
            }

            if (visiblePos != RecyclerView.NO_POSITION) {
                View targetView = layoutManager.findViewByPosition(visiblePos);
                float visibleRatio = 0;
                if (isRtl) {
                    visibleRatio = helper.getDecoratedEnd(targetView) / (float) helper.getDecoratedMeasurement(targetView);
                } else {
                    // Example: total space 1000, decorated start 800, measurement 300 gives a
                    // ratio of 0.67, so this view is chosen.
                    visibleRatio = (helper.getTotalSpace() - helper.getDecoratedStart(targetView)) / (float) helper.getDecoratedMeasurement(targetView);
                }
                // True when the list's leading edge (item 0, or the last item when reversed) is
                // completely visible.
                boolean endVisible = reverseLayout ?
                        ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 :
                        ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;

                if (visibleRatio > 0.5f && !endVisible) {
                    return targetView;
                } else if (this.snapToLast && endVisible) {
                    return targetView;
                } else if (endVisible) {
                    return null;
                } else {
                    if (reverseLayout) {
                        // findViewByPosition returns null when the neighbor is not laid out, which
                        // also means no snap.
                        return layoutManager.findViewByPosition(visiblePos + spanCount);
                    } else {
                        return layoutManager.findViewByPosition(visiblePos - spanCount);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the view which corresponds to the start of the container<br>
     * Handles RTL mode when the layout direction is RTL and {@link #gravity} is START or END<br>
     * @param layoutManager The RecyclerView's layout manager
     * @param helper The OrientationHelper that can be used to get layout positions through
     * @return The view on start of the container (nullable)
     */
    @Nullable
    public final View findEndSnapView(RecyclerView.LayoutManager layoutManager, @NonNull OrientationHelper helper) {
        // Mirror of findStartSnapView: starts from the first visible item (the last when reversed)
        // and steps forward by spanCount.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            boolean reverseLayout = linearLayoutManager.getReverseLayout();

            int visiblePos = RecyclerView.NO_POSITION;
            if (reverseLayout) {
                visiblePos = linearLayoutManager.findLastVisibleItemPosition();
            } else {
                visiblePos = linearLayoutManager.findFirstVisibleItemPosition();
            }

            int spanCount = 1;
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                spanCount = gridLayoutManager.getSpanCount();
            }

            if (visiblePos != RecyclerView.NO_POSITION) {
                View targetView = layoutManager.findViewByPosition(visiblePos);
                float visibleRatio = 0;
                if (isRtl) {
                    visibleRatio = (helper.getTotalSpace() - helper.getDecoratedStart(targetView)) / (float) helper.getDecoratedMeasurement(targetView);
                } else {
                    visibleRatio = helper.getDecoratedEnd(targetView) / (float) helper.getDecoratedMeasurement(targetView);
                }
                // True when the trailing edge (the last item, or item 0 when reversed) is
                // completely visible.
                boolean endVisible = reverseLayout ?
                        ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0 :
                        ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;

                if (visibleRatio > 0.5F && !endVisible) {
                    return targetView;
                } else if (this.snapToLast && endVisible) {
                    return targetView;
                } else if (endVisible) {
                    return null;
                } else {
                    if (reverseLayout) {
                        return layoutManager.findViewByPosition(visiblePos - spanCount);
                    } else {
                        return layoutManager.findViewByPosition(visiblePos + spanCount);
                    }
                }
            }
        }
        return null;
    }
}
