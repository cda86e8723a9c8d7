package app.ui.loading.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.ui.loading.contract.LoadingController;

/**
 * A loading style: the layout and its icon and message views, shown through the presentation it
 * wraps (LoadingType's classes are built with that presentation as their one argument).
 */
public abstract class BaseLoadingView implements LoadingController {

    public final LoadingController presentation;

    public BaseLoadingView(LoadingController presentation) {
        this.presentation = presentation;
        // Runs before the subclass constructor body, so bindView must not rely on subclass fields
        // being set.
        presentation.bindView(this);
    }

    public abstract int getLayoutId();

    /**
     * findViewById gives null when the layout has no view with this id.
     */
    public ImageView findImageView(View rootView) {
        return rootView.findViewById(com.valdanor.tormero.ui_controller.R.id.ui_controller_loading_icon);
    }

    /**
     * Layouts that show a message need this id on their message view.
     */
    public TextView findTextView(View rootView) {
        return rootView.findViewById(com.valdanor.tormero.ui_controller.R.id.ui_controller_loading_message);
    }

    /**
     * Every call goes on to the wrapped presentation; this class keeps no state of its own.
     */
    @Override
    public void showLoading(@NonNull FragmentActivity fragmentActivity) {
        presentation.showLoading(fragmentActivity);
    }

    @Override
    public void setMessage(String message) {
        presentation.setMessage(message);
    }

    @Override
    public void dismissLoading() {
        presentation.dismissLoading();
    }

    @Override
    public void bindView(BaseLoadingView baseLoadingView) {
        presentation.bindView(baseLoadingView);
    }
}
