/*
 * Shows the loading indicator as a full-screen dialog. showLoading inflates the bound provider's
 * layout, fills in the stored message, spins the icon, stretches the window over the whole screen
 * and styles the status bar by manufacturer and ROM before calling show. setMessage only stores
 * text for the next showLoading, and dismissLoading closes the dialog only while it is showing.
 */
package app.loading.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.ui_controller.R;

import app.common.rom.MiuiDetector;
import app.common.rom.SmartBarDetector;
import app.ui.loading.contract.LoadingController;
import app.ui.loading.view.BaseLoadingView;
import app.obtedor.util.PapmUtils;

import kotlin.text.StringsKt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Full-screen dialog controller; layoutProvider must be bound through bindView before showLoading.
 */
public class DialogLoadingView extends Dialog implements LoadingController {

    public static final String TAG = DialogLoadingView.class.getSimpleName();

    /**
     * Copied into messageView only inside showLoading, so setting it after the dialog is up does
     * not change the visible text.
     */
    public String message;
    public ImageView icon;
    public View rootView;

    public TextView messageView;

    public BaseLoadingView layoutProvider;

    public boolean cancelable = true;


    public DialogLoadingView(Context context) {
        // Uses the LoadingDialogStyle theme from the ui_controller resources.
        super(context, R.style.LoadingDialogStyle);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showLoading(@NonNull FragmentActivity fragmentActivity) {
        setCanceledOnTouchOutside(false);
        try {
            // Each call inflates a new root view, so repeated calls replace the dialog content
            // instead of reusing it. If layoutProvider is unbound this throws, the catch logs it,
            // and rootView keeps its previous value, which is null on the first call.
            rootView = View.inflate(getContext(), layoutProvider.getLayoutId(), null);
            icon = layoutProvider.findImageView(rootView);
            messageView = layoutProvider.findTextView(rootView);
            if (messageView != null) {
                messageView.setText(message);
            }

            rootView.setVisibility(View.VISIBLE);
            Animation anim = null;
            if(icon != null){
                // An animation already attached to the icon is reused; only when there is none is
                // the rotate animation loaded.
                anim = icon.getAnimation();
            }
            if (anim == null) {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.ui_controller_rotate_animation);
            }
            if (anim != null && icon != null) {
                this.icon.startAnimation(anim);
            }
            // cancelable is a field check only; setCancelable(true) at the end of showLoading turns
            // back-key cancelling on again regardless.
            if (!cancelable) {
                this.setOnKeyListener(null);
                this.setCancelable(false);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        // Runs outside the try, so the content is set even after a failure in the block above.
        setContentView(rootView);
        Window window = this.getWindow();
        // MATCH_PARENT in both directions with window alpha 1 makes the dialog cover the whole
        // screen, fully opaque, with the layout centred.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1f;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // White on the special-ROM devices and black elsewhere; OPPO devices get opaque black in
        // either case.
        int defaultTopToastColor = Color.WHITE;
        if (!PapmUtils.isSpecialRomDevice()) {
            defaultTopToastColor = Color.BLACK;
        }
        int finalDefaultTopToastColor = defaultTopToastColor;

        if (window != null) {
            // Drawing system bar backgrounds and clearing translucent status are both needed for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The comparison ignores case, so "oppo" and "OPPO" both match.
        if (StringsKt.equals("OPPO", Build.MANUFACTURER, true)) {
            final int BLACK_COLORS = 0xFF000000;
            if (window != null) {
                window.setStatusBarColor(BLACK_COLORS);
            }
        } else if (window != null) {
            window.setStatusBarColor(finalDefaultTopToastColor);
        }
        // Dark icons are requested only on special-ROM devices, where the bar colour chosen above
        // is white: SmartBar devices through private layout flags, MIUI through setExtraFlags, and
        // others through PapmUtils.setDialogStatusBarStyle.
        if (PapmUtils.isSpecialRomDevice()) {
            if (SmartBarDetector.hasSmartBar) {
                // Dark status bar icons through the ROM's private layout flags; failures are ignored
                try {
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    Field darkIconFlag =
                            WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                    darkIconFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    // ORs the dark-icon bit into the existing value so any other ROM flags stay
                    // set.
                    meizuFlags.setInt(attributes, darkIconFlag.getInt(null) | meizuFlags.getInt(attributes));
                    getWindow().setAttributes(attributes);
                } catch (Exception e) {
                }
            } else if (MiuiDetector.isMiui) {
                Class clazz = getWindow().getClass();
                try {
                    Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field =
                            layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    // The flag is passed as both value and mask, so only that one bit of the
                    // window's extra flags is turned on.
                    int darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagField =
                            clazz.getMethod("setExtraFlags", int.class, int.class);
                    extraFlagField.invoke(
                            getWindow(), darkModeFlag, darkModeFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On MIUI the extra style call is applied only from API 23 (M) on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PapmUtils.setDialogStatusBarStyle(this, finalDefaultTopToastColor, true);
                }

            } else {
                PapmUtils.setDialogStatusBarStyle(this, finalDefaultTopToastColor, true);
            }
        }

        setCanceledOnTouchOutside(false);
        setCancelable(true);
        show();
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void dismissLoading() {
        // Guarded so that dismissing a dialog that was never shown or is already closed does
        // nothing.
        if (this.isShowing()) {
            dismiss();
        }
    }

    @Override
    public void bindView(BaseLoadingView baseLoadingView) {
        // Replacing the provider affects only the next showLoading, which inflates from it again.
        this.layoutProvider = baseLoadingView;
    }
}
