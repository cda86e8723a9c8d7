/*
 * Shows the loading indicator inside the activity itself. showLoading inflates the bound
 * provider's layout, fills in the message, adds it at full size on top of the activity's content
 * frame, then starts the rotate animation on its icon. dismissLoading cancels that animation,
 * hides the overlay and removes it from the same container.
 */
package app.loading.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.valdanor.tormero.ui_controller.R;

import app.ui.loading.contract.LoadingController;
import app.ui.loading.view.BaseLoadingView;

/**
 * <p>
 *     Loading view added on top of the activity's content view.
 * </p>
 */
public class InlineLoadingView implements LoadingController {

    public BaseLoadingView layoutProvider;
    public String message;
    public TextView messageView;
    public View rootView;
    public ViewGroup container;
    public ImageView icon;

    @Override
    public void showLoading(@NonNull FragmentActivity fragmentActivity) {

        // android.R.id.content is the activity's content frame; it is kept so dismissLoading can
        // remove the overlay from the same parent.
        container = fragmentActivity.findViewById(android.R.id.content);
        try {
            // Inflated with attachToRoot false, so the MATCH_PARENT params passed to addView below
            // decide the overlay's size.
            rootView = LayoutInflater.from(container.getContext()).inflate(layoutProvider.getLayoutId(), container, false);
            icon = layoutProvider.findImageView(rootView);
            messageView = layoutProvider.findTextView(rootView);
            // Unlike the dialog, a null message leaves the layout's own text untouched.
            if(message != null && messageView != null){
                messageView.setText(message);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(rootView, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If inflation failed on the first call, nothing was added and no animation is started.
        if (rootView == null) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        Animation anim = null;
        if(icon != null){
            anim = icon.getAnimation();
        }
        if (anim == null) {
            anim = AnimationUtils.loadAnimation(fragmentActivity, R.anim.ui_controller_rotate_animation);
        }
        if (anim != null && icon != null) {
            // Reached only when icon is non-null.
            this.icon.startAnimation(anim);
        }
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void dismissLoading() {
        // Both stay null until showLoading has run, so dismissing before showing does nothing.
        if (container != null && rootView != null) {
            // A second dismissal finds the view already GONE and returns without touching the
            // container.
            if (rootView.getVisibility() == View.VISIBLE) {
                // The animation is cancelled only when an icon exists; the overlay is always
                // removed.
                if (icon != null) {
                    Animation anim = icon.getAnimation();
                    if (anim != null) {
                        anim.cancel();
                    }
                }
                rootView.setVisibility(View.GONE);
                if (container != null) {
                    container.removeView(rootView);
                }
            }
        }
    }

    @Override
    public void bindView(BaseLoadingView baseLoadingView) {
        this.layoutProvider = baseLoadingView;
    }
}
