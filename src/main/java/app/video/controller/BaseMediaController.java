/*
 * Shared base for a bottom-aligned playback control bar built around a seek bar. attachTo calls
 * the subclass's createView to inflate anchorView and adds it to the parent. show makes it visible
 * and starts progressUpdater, which polls the LifecycleCallback player and reposts itself every
 * 100 ms while showing. hide and release end that loop, and release also detaches and drops the
 * view. Progress uses a 0 to 1000 scale, matching the setMax(1000) calls in both subclasses.
 */
package app.video.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import app.video.api.LifecycleCallback;
import app.video.api.VideoController;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.Formatter;
import java.util.Locale;

public abstract class BaseMediaController implements VideoController {

    public Context context;

    public View anchorView;
    public SeekBar seekBar;
    public LifecycleCallback player;
    /**
     * formatTime reuses this builder through formatter, clearing it before each format so that
     * every call returns only its own text.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;
    public boolean showing = false;

    public BaseMediaController(@NonNull Context context) {
        this.context = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    @Override
    public void setPlayer(LifecycleCallback player) {
        this.player = player;
    }

    public abstract void createView(Context context);

    @Override
    public void attachTo(View parent) {
        if (parent == null) return;
        // Attaching to the parent it already sits in does nothing; any other parent makes
        // createView build a new anchorView.
        if (anchorView != null && parent == anchorView.getParent()){
            return;
        }
        createView(context);
        // FrameLayout gets bottom gravity, RelativeLayout gets ALIGN_PARENT_BOTTOM, and any other
        // ViewGroup gets plain MATCH_PARENT by WRAP_CONTENT params. A parent that is not a
        // ViewGroup receives no view.
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.gravity = Gravity.BOTTOM;
            FrameLayout frameLayout = (FrameLayout) parent;
            frameLayout.addView(anchorView, lps);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            RelativeLayout relativeLayout = (RelativeLayout) parent;
            relativeLayout.addView(anchorView, lps);
        } else if (parent instanceof ViewGroup) {
            ViewGroup groupLayout = (ViewGroup) parent;
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            groupLayout.addView(anchorView, lps);
        }
    }

    @Override
    public void hide() {
        if (anchorView == null) return;
        if (showing) {
            // Setting showing to false is what ends the loop, because progressUpdater checks that
            // flag before it reposts.
            anchorView.removeCallbacks(progressUpdater);
            anchorView.setVisibility(View.GONE);
            showing = false;
        }
    }

    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (null != anchorView && showing) {
                updateProgress();
                ThreadBiz biz = ThreadBiz.HX;
                // Reposts through a handler from HandlerBuilder, not through the view, so the loop
                // lasts only while anchorView is set and showing is true.
                HandlerBuilder.getCreator().getHandler(biz).postDelayed(BaseMediaController.this.progressUpdater, 100L);
            }
        }
    };

    public void updateProgress() {
        if (player == null) return;
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // nearly complete buffering is shown as full
            if (percent >= 90) {
                percent = 100;
            } else {
                if (duration - (percent * duration / 100) < 1000) {
                    percent = 100;
                }
            }
            // Multiplying by 10 maps the 0 to 100 percent onto the seek bar's 0 to 1000 scale.
            seekBar.setSecondaryProgress(percent * 10);
        }
    }

    public String formatTime(long timeMs) {
        // Example: 3725000 ms is 3725 s and formats as 1:02:05, while 65000 ms has no hours and
        // formats as 01:05.
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void release() {
        if (anchorView == null) return;
        anchorView.removeCallbacks(progressUpdater);
        anchorView.setVisibility(View.GONE);
        showing = false;
        // Detaching and nulling anchorView makes a later attachTo inflate a fresh view.
        ViewParent parent = anchorView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(anchorView);
        }
        anchorView = null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        if (anchorView != null) {
            anchorView.setEnabled(enabled);
        }
    }

    @Override
    public void show() {
        if (anchorView != null) {
            if (!showing) {
                showing = true;
                anchorView.setVisibility(View.VISIBLE);
                // The first tick is posted on the view; later ticks go through the HandlerBuilder
                // handler.
                anchorView.post(progressUpdater);
            }
        }
    }
}
