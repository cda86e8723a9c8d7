package app.ui.loading.contract;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.ui.loading.view.BaseLoadingView;

/**
 * Shows and hides a loading indicator over an activity. The presentation (dialog or inline view)
 * takes its layout from the BaseLoadingView bound to it.
 */
public interface LoadingController {

    /**
     * Needs an activity whose fragment manager or window can hold the indicator.
     */
    void showLoading(@NonNull FragmentActivity fragmentActivity);

    void setMessage(String message);

    void dismissLoading();

    /**
     * Called from BaseLoadingView's constructor, so the presentation learns which layout to show.
     */
    void bindView(BaseLoadingView baseLoadingView);
}
