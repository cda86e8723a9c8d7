/*
 * Receives messages from the native player core and turns them into player events. With the filter
 * switch on, handleMessage first drops messages whose core address differs from the current core.
 * It then switches on msg.what: some cases call sendMessage at once, others wrap the work in a
 * task posted to the host, and MEDIA_INFO does both. onNativeInvoke answers codec-selection
 * requests by writing the chosen codec name back into the args Bundle.
 */
package app.player.session;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.IMediaPlayer;
import com.media.tronplayer.IMessenger;
import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import player.event.PlayerEventMapper;
import player.report.PlayerReporter;

public class NativeMessageHandler extends PlayerEventSink implements IMessenger {


    public NativeMessageHandler(PlayerHost player) {
        super(player);
    }

    /**
     * PlayerEventMapper turns the native what, extra and obj into an event id and Bundle. A null
     * pair means the message has no player event, so nothing is sent.
     */
    private void sendCallback(int what, int extra, Object obj) {
        Pair<Integer, Bundle> playerEventPair = PlayerEventMapper.toPlayerEvent(what, extra, obj);
        if (playerEventPair != null) {
            sendMessage(playerEventPair.first, playerEventPair.second);
        }
    }

    @Override
    public void handleMessage(@NonNull Message msg, @Nullable String core) {
        final PlayerHost player = getPlayer();
        if (player == null) return;

        PlayerReporter reporter = player.getReporter();

        // Drop callbacks that come from a core other than the current one.
        if (InnerPlayerGreyUtil.enableFilterDiffCoreCallback()) {
            // A missing core player makes currentCore null, and TextUtils.equals treats two nulls
            // as equal, so only a null core argument then matches.
            String currentCore = player.getTronPlayer() != null ? player.getTronPlayer().getCorePlayerAddr() : null;
            if (!TextUtils.equals(core, currentCore)) {
                PlayerLogger.i("NativeMessageHandler", this.tag, "core addr not equal, message what: " + msg.what + " arg1: " + msg.arg1 + " arg2: " + msg.arg2 + " core: " + core + " cur: " + currentCore);
                // A dropped message is still recorded on the reporter through a posted
                // FilterDiffTask.
                FilterDiffTask task = new FilterDiffTask(reporter);
                PlayerHost host = getPlayer();
                if (host != null) {
                    host.post(task);
                }
                return;
            }
        }

        switch (msg.what) {
            case TronMediaPlayer.MEDIA_PREPARED: {
                PlayerLogger.i("NativeMessageHandler", tag, "MEDIA_PREPARED");
                // Sent synchronously; OnPreparedModule handles -99086.
                sendMessage(-99086, null);
                break;
            }
            case TronMediaPlayer.MEDIA_PLAYBACK_COMPLETE: {
                PlayerLogger.i("NativeMessageHandler", tag, "MEDIA_PLAYBACK_COMPLETE");

                // State moves to (1, 20003) only when the player is not looping or there is no
                // core player; a looping player keeps its state.
                if (player.getTronPlayer() == null || !player.getTronPlayer().isLooping()) {
                    player.updateState(1, 20003);
                }
                ErrorCodeTask task = new ErrorCodeTask(this);
                PlayerHost host = getPlayer();
                if (host != null) {
                    host.post(task);
                }
                break;
            }
            case TronMediaPlayer.MEDIA_BUFFERING_UPDATE: {
                Bundle bundle = new Bundle();
                bundle.putInt("buffering_pos", msg.arg1);
                NotifyRunnable task = new NotifyRunnable(this, bundle);
                PlayerHost host = getPlayer();
                if (host != null) {
                    host.post(task);
                }
                break;
            }
            case TronMediaPlayer.MEDIA_SEEK_COMPLETE: {
                ErrorNotifyTask task = new ErrorNotifyTask(this);
                PlayerHost host = getPlayer();
                if (host != null) {
                    host.post(task);
                }
                break;
            }
            case TronMediaPlayer.MEDIA_SET_VIDEO_SIZE: {
                // Width and height are sent at once as -99073 and again to an ArgsNotifyTask
                // posted for later.
                final int w = msg.arg1;
                final int h = msg.arg2;
                PlayerLogger.i("NativeMessageHandler", tag, "MEDIA_SET_VIDEO_SIZE, w: " + w + " h: " + h);
                Bundle bundle = new Bundle();
                bundle.putInt("int_arg1", w);
                bundle.putInt("int_arg2", h);
                sendMessage(-99073, bundle);
                ArgsNotifyTask task = new ArgsNotifyTask(this, w, h);
                PlayerHost host = getPlayer();
                if (host != null) {
                    host.post(task);
                }
                break;
            }
            case TronMediaPlayer.MEDIA_PROGRESS: {
                if (msg.obj instanceof Bundle) {
                    Bundle seiBundle = (Bundle) msg.obj;
                    // The posted task gets its own copy of the mappings instead of the msg.obj
                    // Bundle.
                    Bundle seiPassingInfo = new Bundle(seiBundle);

                    BundleEventTask task = new BundleEventTask(this, seiPassingInfo);
                    PlayerHost host = getPlayer();
                    if (host != null) {
                        host.post(task);
                    }
                }
                break;
            }
            case TronMediaPlayer.MEDIA_USER_DEFINED_DATA: {
                if (msg.obj != null) {
                    try {
                        // The payload is read as text through String.valueOf and Base64-decoded,
                        // and msg.obj is cleared after that. A decode failure is caught and
                        // printed, and no task is posted.
                        byte[] bytes = Base64.decode(String.valueOf(msg.obj), Base64.DEFAULT);
                        msg.obj = null;
                        AudioCacheWriteTask task = new AudioCacheWriteTask(this, reporter, bytes, player);
                        PlayerHost host = getPlayer();
                        if (host != null) {
                            host.post(task);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case TronMediaPlayer.MEDIA_INFO: {
                final int what = msg.arg1;
                final int extra = msg.arg2;
                // Copied into locals so the posted lambda does not read msg later.
                final Object obj = msg.obj;
                String extraMsg = null;

                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        extraMsg = "MEDIA_INFO_VIDEO_ROTATION_CHANGED";
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        extraMsg = "MEDIA_INFO_AUDIO_RENDERING_START";
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START:
                        extraMsg = "MEDIA_INFO_AUDIO_DECODED_START";
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_FIRST_START:
                        extraMsg = "MEDIA_INFO_VIDEO_FIRST_START";
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        extraMsg = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        extraMsg = "MEDIA_INFO_BUFFERING_END";
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        extraMsg = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                }
                // Only the seven info codes named above are logged; other codes still reach
                // sendCallback.
                if (extraMsg != null) {
                    PlayerLogger.i("NativeMessageHandler", tag, extraMsg + " extra: " + extra);
                }

                // Rendering start gets its own immediate event, -99072, besides the mapped
                // callback posted below.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    sendMessage(-99072, null);
                }
                // For rotation changes extra carries the new value and is sent under "int_data".
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("int_data", extra);
                    sendMessage(-99074, bundle);
                }
                // Every MEDIA_INFO, including rendering start and rotation change, is also posted
                // to sendCallback, so those two codes can produce both a direct event and a mapped
                // one.
                Runnable task = () -> sendCallback(what, extra, obj);
                PlayerHost host = getPlayer();
                if (host != null) {
                    host.post(task);
                }
                break;
            }
            case TronMediaPlayer.MEDIA_ERROR: {
                // Errors and exceptions are sent synchronously with arg1 and arg2 as "int_arg1"
                // and "int_arg2". -99088 is the event OnExceptionModule handles.
                PlayerLogger.i("NativeMessageHandler", tag, "MEDIA_ERROR: " + msg.arg1 + " " + msg.arg2);
                Bundle bundle = new Bundle();
                bundle.putInt("int_arg1", msg.arg1);
                bundle.putInt("int_arg2", msg.arg2);
                sendMessage(-99087, bundle);
                break;
            }
            case TronMediaPlayer.MEDIA_EXCEPTION: {
                PlayerLogger.i("NativeMessageHandler", tag, "MEDIA_EXCEPTION: " + msg.arg1 + " " + msg.arg2);
                Bundle bundle = new Bundle();
                bundle.putInt("int_arg1", msg.arg1);
                bundle.putInt("int_arg2", msg.arg2);
                sendMessage(-99088, bundle);
                break;
            }
            case TronMediaPlayer.MEDIA_YUV_DATA:
                // YUV and PCM payloads are forwarded only when msg.obj is a Bundle, and are passed
                // on without the copy MEDIA_PROGRESS makes.
                if (msg.obj instanceof Bundle) {
                    Bundle bundle = (Bundle) msg.obj;
                    ExtraNotifyTask task = new ExtraNotifyTask(this, bundle);
                    PlayerHost host = getPlayer();
                    if (host != null) {
                        host.post(task);
                    }

                }
                break;
            case TronMediaPlayer.MEDIA_PCM_DATA:
                if (msg.obj instanceof Bundle) {
                    Bundle bundle = (Bundle) msg.obj;
                    BundleNotifyTask task = new BundleNotifyTask(this, bundle);
                    PlayerHost host = getPlayer();
                    if (host != null) {
                        host.post(task);
                    }

                }
                break;
            default:
                // Unrecognised message types are logged as errors and otherwise ignored.
                PlayerLogger.e("NativeMessageHandler", tag, "Unknown message type " + msg.what);
                break;
        }
    }

    @Override
    public boolean onNativeInvoke(int what, @Nullable Bundle args) {
        PlayerLogger.d("NativeMessageHandler", tag, "onNativeInvoke:" + what);
        // Returns false only when there is no player; every other request, handled or not, returns
        // true.
        if (getPlayer() == null) return false;
        switch (what) {
            case TronMediaPlayer.OnNativeInvokeListener.SELECT_CODEC: {
                if (args != null) {
                    // The shared default selector picks a codec from the mime type, profile and
                    // level, and the name is written back under "codec_name". With null args
                    // nothing is selected, but true is still returned.
                    TronMediaPlayer.DefaultMediaCodecSelector selector = TronMediaPlayer.DefaultMediaCodecSelector.sInstance;
                    String mimeType = args.getString("mime_type");
                    int profile = args.getInt("profile");
                    int videoLevel = args.getInt("level");
                    String codecName = selector.onMediaCodecSelect(null, mimeType, profile,
                            videoLevel);
                    args.putString("codec_name", codecName);
                }
                return true;
            }
        }
        return true;
    }
}
