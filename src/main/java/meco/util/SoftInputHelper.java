/*
 * For full-screen pages whose URL path is in a remotely configured list, resizes the activity's
 * content child to the visible window height while the soft keyboard shows and restores it when
 * the keyboard hides. An eagerly built singleton reads the path list from config and re-reads it
 * on each update. registerActivity attaches a SoftInputSetting under a caller-supplied activity
 * id. antiRegisterActivity must later be called with the same id to detach its layout listener.
 */
package meco.util;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.config.MecoConfigListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import meco.core.InternalMeco;
import meco.logger.MLog;

/**
 * used to avoid page layout being pushed by input event
 */
public class SoftInputHelper {
    private static final String TAG = "meco.SoftInputHelper";
    private static final String CONFIG_KEY = "soft_input_path_list";
    /**
     * Replaced as a whole on every successful parse; until config arrives it is empty, so no page
     * matches.
     */
    private static List<String> softInputConfigPathList = new ArrayList<>();
    /**
     * Built at class load, so if the config delegate is null at that moment no listener is ever
     * registered and the list stays as it started.
     */
    private static final SoftInputHelper instance = new SoftInputHelper();
    private static final Map<Long, SoftInputSetting> softInputSettingMap = new ConcurrentHashMap<>();

    private SoftInputHelper() {
        MecoConfigDelegate configDelegate = InternalMeco.getInstance().getMecoConfigDelegate();
        if (configDelegate == null) {
            MLog.i(TAG, "configDelegate is null");
            return;
        }
        parseConfig(configDelegate);
        configDelegate.registerListener(CONFIG_KEY, new MecoConfigListener() {
            @Override
            public void onUpdate(String key) {
                parseConfig(configDelegate);
            }
        });
    }

    public static SoftInputHelper get() {
        return instance;
    }

    private void parseConfig(MecoConfigDelegate configDelegate) {
        // An empty value keeps the current list rather than clearing it.
        String config = configDelegate.getConfig(CONFIG_KEY, "");
        if (TextUtils.isEmpty(config)) {
            MLog.i(TAG, "parseConfig: config is empty");
            return;
        }
        // Invalid JSON is logged and the previous list is kept. A "null" literal
        // leaves the list null.
        try {
            softInputConfigPathList = new Gson().fromJson(config, new TypeToken<List<String>>(){}.getType());
        } catch (JsonParseException e) {
            MLog.i(TAG, "parseConfig: config is invalid");
            return;
        }
        MLog.i(TAG, "softInputConfigPathList is %s", softInputConfigPathList);
    }

    public void antiRegisterActivity(long activityId, Activity activity) {
        MLog.i(TAG, "antiRegisterActivity: activity is %s", activity);
        // An unknown id does nothing; the entry leaves the map before its listener is detached.
        SoftInputSetting softInputSetting = softInputSettingMap.get(activityId);
        softInputSettingMap.remove(activityId);
        if (softInputSetting != null) {
            softInputSetting.removeListener();
        }
    }

    public void registerActivity(long activityId, Activity activity, String url) {
        if (!url.contains("_pdd_fs=1")) {
            MLog.i(TAG, "registerActivity: only support immerse page");
            return;
        }
        Uri uri = Uri.parse(url);
        String pagePath = uri.getPath();
        if (!softInputConfigPathList.contains(pagePath)) {
            MLog.i(TAG, "registerActivity： page path do not belong to config list");
            return;
        }
        MLog.i(TAG, "registerActivity： activity is %s, pagePath is %s", activity, pagePath);
        SoftInputSetting softInputSetting = new SoftInputSetting(activity);
        softInputSettingMap.put(activityId, softInputSetting);
    }

    /**
     * Watches global layouts of the content view's first child and rewrites that child's
     * FrameLayout height as the visible window area changes.
     */
    public class SoftInputSetting {
        private View mChildOfContent;
        /**
         * Starts at 0, so the first layout with a non-zero visible height always takes the resize
         * branch.
         */
        private int usableHeightPrevious;
        private FrameLayout.LayoutParams frameLayoutParams;
        /**
         * The first layout records the child's height as the value to restore once the keyboard
         * hides.
         */
        private boolean mIsFirstResize = true;
        private int mChildOfContentSize = 0;
        @Nullable private ViewTreeObserver.OnGlobalLayoutListener listener;

        public SoftInputSetting(Activity activity) {
            // Requires the content view to be a FrameLayout with at least one child whose layout
            // params are FrameLayout.LayoutParams.
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            };

            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        /**
         * Height of the window's visible frame, which shrinks when the keyboard covers part of the
         * window.
         */
        private int computeUsableHeight() {
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            return (r.bottom - r.top);
        }

        private void possiblyResizeChildOfContent() {
            if (mIsFirstResize) {
                mChildOfContentSize = mChildOfContent.getHeight();
                mIsFirstResize = false;
            }
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;

                // The keyboard counts as shown when it hides more than a quarter of the root
                // height: with root 2000 and usable 1200 the difference 800 exceeds 500, so the
                // height becomes 1200, while usable 1900 gives 100 and restores the saved height.
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    MLog.i(TAG, "possiblyResizeChildOfContent: keyboard became visible");
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    MLog.i(TAG, "possiblyResizeChildOfContent: keyboard became hidden");
                    frameLayoutParams.height = mChildOfContentSize;
                }
                // requestLayout causes another global layout, and storing usableHeightNow makes
                // that pass skip resizing unless the visible height changed again.
                mChildOfContent.requestLayout();
                usableHeightPrevious = usableHeightNow;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void removeListener() {
            if (listener != null) {
                mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                listener = null;
            }
        }
    }
}
