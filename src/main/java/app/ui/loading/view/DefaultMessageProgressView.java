package app.ui.loading.view;

import com.valdanor.tormero.ui_controller.R;

import app.ui.loading.contract.LoadingController;

/**
 * The message laid over the spinning icon.
 */
public class DefaultMessageProgressView extends BaseLoadingView {

    public DefaultMessageProgressView(LoadingController presentation) {
        // super binds this view to the presentation it wraps.
        super(presentation);
    }

    @Override
    public int getLayoutId() {
        // Layout for this style; BaseLoadingView finds its views by fixed ids.
        return R.layout.ui_controller_loading_message_overlap;
    }
}
