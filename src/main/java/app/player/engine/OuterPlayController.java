/*
 * Implements PlayerController by logging each call and forwarding it to one InnerPlayController
 * created in the constructor. The inner controller is built from the application context when
 * AppShell provides one, otherwise from the context passed in. Every method except release uses
 * innerController without a null check, so the field must stay set for them; release checks it
 * first. The tag taken from the hash code marks every log line from this instance.
 */
package app.player.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.listener.ReceiverGroup;
import app.player.listener.ReceiverListener;
import app.player.playinfo.PlayRequest;
import app.shell.AppShell;
import app.util.StringHelper;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import media.player.param.ParamHolder;

public class OuterPlayController implements PlayerController {

    public Context context;
    public String tag;
    @Nullable
    public InnerPlayController innerController;

    public OuterPlayController(Context context) {
        // Identity hash as a string, used as the tag on every log line from this controller.
        this.tag = hashCode() + "";
        this.context = context;
        Context appContext = AppShell.getInstance().getContext();
        // Falls back to the caller's context only when AppShell returns null.
        this.context = appContext == null ? this.context : appContext;
        this.innerController = new InnerPlayController(this.context);
    }

    @Override
    public void setPlayerListener(@Nullable ReceiverListener listener) {
        this.innerController.setPlayerListener(listener);
    }

    @Override
    public int invokeParams(int flag, @NonNull ParamHolder params) {
        StringHelper.logInfoWithInt("invokeParams called: ", flag, "OutterPlayController", this.tag);
        this.innerController.invokeParams(flag, params);
        // Returns 0 whatever the inner controller does with the params.
        return 0;
    }

    @Override
    public void prepare(@NonNull PlayRequest play) {
        PlayerLogger.i("OutterPlayController", this.tag, "prepare playModel called");
        InnerPlayController controller = this.innerController;
        // Stamped on the inner controller before doPrepare runs, from elapsedRealtime, so the
        // value counts from boot and does not move with wall-clock changes.
        controller.prepareTimeMs = SystemClock.elapsedRealtime();
        controller.doPrepare(play, true);
    }

    @Override
    public void setFlags(int flags) {
        StringHelper.logInfoWithInt("setFlags called: ", flags, "OutterPlayController", this.tag);
        this.innerController.setFlags(flags);
    }

    @Override
    public void removeFlags(int flags) {
        StringHelper.logInfoWithInt("removeFlags called: ", flags, "OutterPlayController", this.tag);
        this.innerController.removeFlags(flags);
    }

    @Override
    public void setInfoListener(@Nullable ReceiverGroup group) {
        this.innerController.setInfoListener(group);
    }

    @Nullable
    @Override
    public Bitmap getCurrentFrame() {
        return this.innerController.getCurrentFrame();
    }

    @Override
    public long getCurrentPosition() {
        return this.innerController.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return this.innerController.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return this.innerController.isPlaying();
    }

    @Override
    public void pause() {
        PlayerLogger.i("OutterPlayController", this.tag, "pause called");
        // Pause goes through doPause with the fixed argument 1.
        this.innerController.doPause(1);
    }

    @Override
    public void release() {
        PlayerLogger.i("OutterPlayController", this.tag, "release called");
        InnerPlayController controller = this.innerController;
        // With no inner controller, release does nothing.
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    public void seekTo(long time) {
        PlayerLogger.i("OutterPlayController", this.tag, "seekTo called: " + time);
        this.innerController.seekTo(time);
    }

    @Override
    public void start() {
        PlayerLogger.i("OutterPlayController", this.tag, "start called");
        this.innerController.start();
    }

}
