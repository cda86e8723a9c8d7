package app.ui.loading.view;

import com.valdanor.tormero.ui_controller.R;

import app.ui.loading.contract.LoadingController;

/**
 * A spinning icon on a black box.
 */
public class BlackProgressView extends BaseLoadingView {

    public BlackProgressView(LoadingController presentation) {
        // super binds this view to the presentation.
        super(presentation);
    }

    @Override
    public int getLayoutId() {
        // Layout for this style; BaseLoadingView finds its views by fixed ids.
        return R.layout.ui_controller_loading_black;
    }
}
