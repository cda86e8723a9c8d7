/*
 * Creates, shows and hides one loading controller at a time. showLoading picks the controller
 * class from the loading type, wraps either a dialog or an in-activity view around it depending on
 * the implementation type, and falls back to ProgressView if the reflective construction fails;
 * hideLoading dismisses the controller and forgets it. showFromConfig is the thread-aware entry
 * point: it re-shows an existing controller or builds a new one, and both paths run on the main
 * thread.
 */
package app.loading;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.ui_controller.loading.ImplType;
import com.valdanor.tormero.ui_controller.loading.LoadingType;

import app.thread.ThreadUtils;
import app.ui.loading.contract.LoadingController;
import app.ui.loading.view.ProgressView;
import app.loading.view.DialogLoadingView;
import app.loading.view.InlineLoadingView;

import java.lang.reflect.Constructor;

public class LoadingViewHolder {

    /**
     * Null until showLoading builds a controller and again after hideLoading; showFromConfig uses
     * this to choose between re-showing and building.
     */
    public LoadingController loadingView;

    public final void showLoading(@Nullable final Context context, @Nullable final String text, @Nullable final LoadingType loadingType, final ImplType implType) {
        if (context == null) {
            Logger.i("LoadingViewHolder", "createLoadingView, context is null, return");
            return;
        }
        // A null type falls back to TRANSPARENT, the same default LoadingConfig uses.
        final LoadingType type = loadingType == null ? LoadingType.TRANSPARENT : loadingType;
        try {
            final Class<? extends LoadingController> clxz = type.clazz;
            // The type's controller class needs a public constructor taking one LoadingController,
            // which receives the dialog or inline view; if there is none, getConstructor throws
            // and the catch block builds a ProgressView instead.
            final Constructor<? extends LoadingController> constructor = clxz.getConstructor(LoadingController.class);
            switch (implType) {
                case DIALOG_FRAGMENT:
                    loadingView = constructor.newInstance(new DialogLoadingView(context));
                    break;
                case VIEW:
                    loadingView = constructor.newInstance(new InlineLoadingView());
                    break;
                // Any other implementation type is shown as a dialog.
                default:
                    loadingView = constructor.newInstance(new DialogLoadingView(context));
            }
        } catch (Exception e) {
            Logger.e("LoadingViewHolder", "newLoadingView", Log.getStackTraceString(e));
            // The fallback keeps the same implementation-type choice and only swaps the wrapper
            // for ProgressView.
            switch (implType) {
                case DIALOG_FRAGMENT:
                    loadingView = new ProgressView(new DialogLoadingView(context));
                    break;
                case VIEW:
                    loadingView = new ProgressView(new InlineLoadingView());
                    break;
                default:
                    loadingView = new ProgressView(new DialogLoadingView(context));
            }
        }
        // The message must be set before showLoading, because both views copy it into their text
        // view only while inflating there.
        loadingView.setMessage(text);
        try {
            // The cast throws when context is not a FragmentActivity; the catch logs it and leaves
            // loadingView assigned, so a later hideLoading still calls dismissLoading on it.
            loadingView.showLoading((FragmentActivity) context);
        } catch (Throwable e) {
            Logger.e("LoadingViewHolder", e.getMessage());
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            try {
                loadingView.dismissLoading();
            } catch (Throwable e) {
                Logger.e("LoadingViewHolder", e.getMessage());
            }
            // Cleared even when dismissal throws, so the next showFromConfig builds a fresh
            // controller.
            loadingView = null;
        }
    }


    public void showFromConfig(LoadingConfig config) {
        Context context = config.context;
        String text = config.text;
        LoadingType type = config.type;
        ImplType implType = config.implType;
        // An existing controller is shown again on the main thread, with the old message and type.
        if (loadingView != null) {
            // When context is not a FragmentActivity, nothing is shown on this path.
            if (context instanceof FragmentActivity) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    loadingView.showLoading((FragmentActivity) context);
                } else {
                    ThreadUtils.postToMain(() -> {
                        // Checked again inside the posted task because hideLoading may clear the
                        // controller before the task runs.
                        if (loadingView != null) {
                            loadingView.showLoading((FragmentActivity) context);
                        }
                    });
                }
            }
        } else {
            // Building goes to the main thread as well, since showLoading creates dialogs and
            // views.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showLoading(context, text, type, implType);
            } else {
                ThreadUtils.postToMain(() -> {
                    showLoading(context, text, type, implType);
                });
            }
        }
    }
}
