/*
 * Snaps a RecyclerView with a LinearLayoutManager one item at a time, lining the chosen item up
 * with the edge named by the gravity. Attaching clears any fling listener, records RTL and may add
 * the state's scroll listener; findSnapView then picks the target and marks a snap pending, and
 * calculateDistanceToFinalSnap turns it into a scroll offset. Both use OrientationHelpers created
 * lazily and kept in GravitySnapState.
 */
package recyclerview.gravity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

public class GravityPagerSnapHelper extends PagerSnapHelper {
    @NonNull
    public final GravitySnapState state;

    /**
     *
     * @param gravity The current gravity. It must be one of {@link Gravity#START} or {@link Gravity#END} or {@link Gravity#BOTTOM} or {@link Gravity#TOP}
     * @param multipleOfListSize Whether the edge view is still snapped to once the end of the list is completely visible.
     */
    public GravityPagerSnapHelper(int gravity, boolean multipleOfListSize) {
        // GravitySnapState throws IllegalArgumentException for any gravity but START, END, TOP or
        // BOTTOM; its listener starts null.
        state = new GravitySnapState(gravity, multipleOfListSize, null);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // GridLayoutManager extends LinearLayoutManager, so it is rejected by name; a null view
        // skips the check so callers can detach.
        if (recyclerView != null && (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || recyclerView.getLayoutManager() instanceof GridLayoutManager))
            throw new IllegalStateException("GravityPagerSnapHelper needs a RecyclerView with a LinearLayoutManager");

        GravitySnapState state = this.state;
        if (recyclerView != null) {
            // SnapHelper's attach throws if an OnFlingListener is already set, so it is cleared
            // first.
            recyclerView.setOnFlingListener(null);

            int gravity = state.gravity;
            if (gravity == Gravity.START || gravity == Gravity.END) {
                // Taken from the default locale, not from the view; TOP and BOTTOM keep the
                // previous value.
                state.isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            }
            // Added only if state.listener was set before this call.
            if (state.listener != null)
                recyclerView.addOnScrollListener(state.scrollListener);
        }

        super.attachToRecyclerView(recyclerView);
    }

    @Override
    @Nullable
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        GravitySnapState state = this.state;
        int[] out = new int[2];
        // START aligns start edges and any other gravity aligns end edges, e.g. a decorated start
        // of 120 with start padding 16 gives 104 px; with isRtl set the two edges swap.
        if (layoutManager.canScrollHorizontally()) {
            if (state.gravity == Gravity.START) {
                if (state.horizontalHelper == null)
                    state.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                out[0] = state.getDistanceToStart(targetView, state.horizontalHelper, false);
            } else {
                if (state.horizontalHelper == null)
                    state.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                out[0] = state.getDistanceToEnd(targetView, state.horizontalHelper, false);
            }
        } else {
            // Zero on an axis the layout can't scroll keeps the snap scroll on the list's own
            // axis.
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            if (state.gravity == Gravity.TOP) {
                if (state.verticalHelper == null)
                    state.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                out[1] = state.getDistanceToStart(targetView, state.verticalHelper, false);
            } else {
                if (state.verticalHelper == null)
                    state.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                out[1] = state.getDistanceToEnd(targetView, state.verticalHelper, false);
            }
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        GravitySnapState state = this.state;
        View targetView = null;
        // Gravity and search cross over: without reverse layout, TOP and START keep the first
        // visible item if over half of it shows, else take the next one (a 200 px item ending at
        // 120 is 0.6 visible and kept); BOTTOM and END do the same from the last visible item.
        // Once the far end is fully visible, null is returned unless snapToLast is set.
        if (layoutManager instanceof LinearLayoutManager) {
            if (state.gravity == Gravity.TOP) {
                if (state.verticalHelper == null)
                    state.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                targetView = state.findEndSnapView(layoutManager, state.verticalHelper);
            } else if (state.gravity == Gravity.BOTTOM) {
                if (state.verticalHelper == null)
                    state.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                targetView = state.findStartSnapView(layoutManager, state.verticalHelper);
            } else if (state.gravity == Gravity.START) {
                if (state.horizontalHelper == null)
                    state.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                targetView = state.findEndSnapView(layoutManager, state.horizontalHelper);
            } else if (state.gravity == Gravity.END) {
                if (state.horizontalHelper == null)
                    state.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                targetView = state.findStartSnapView(layoutManager, state.horizontalHelper);
            }
        }
        // The state's scroll listener clears this on SETTLING and reports the snapped position on
        // IDLE only while it is still set.
        state.snapPending = targetView != null;
        return targetView;
    }


}
