/*
 * Converts a native info code, with its int extra and optional object, into a pair of player event
 * code and bundle, or returns null when the code has no mapping. Codes that carry data put the
 * extra or the object into a bundle under a key chosen per case, and the object is read as a Long.
 * Four cases depend on InnerPlayerGreyUtil.enableNativeMessageOpt() and return null while it is
 * off. Buffering start still maps when the flag is off but drops its bundle. Every result goes
 * through createResult, which only pairs the two values.
 */
package player.event;

import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.IMediaPlayer;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

/**
 * Maps native player info codes to player event codes with their extras.
 */
public final class PlayerEventMapper {

    /**
     * A non-null pair can still carry a null bundle, so callers see three outcomes: no event, an
     * event without extras, or an event with extras.
     */
    @Nullable
    public static Pair<Integer, Bundle> toPlayerEvent(int what, int extra, @Nullable Object obj) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                Bundle bundle = new Bundle();
                try {
                    // A null obj stores 0. A non-Long obj throws ClassCastException, which is
                    // caught and logged, and the empty bundle is still returned with -99015. For
                    // example, obj 1234L stores 1234.
                    bundle.putLong("long_video_render_start_real_time", obj != null ? ((Long) obj).longValue() : 0L);
                } catch (Exception exception) {
                    PlayerLogger.e("OnPlayerEventListener", "", "case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {\n LongToBundle failed");
                }
                return createResult(-99015, bundle);
            }
            case 4:
                return createResult(-99072, null);
            // Example: what 5 with extra 2 yields (-99074, {int_data: 2}).
            case 5: {
                Bundle bundle = new Bundle();
                bundle.putInt("int_data", extra);
                return createResult(-99074, bundle);
            }
            case 10012: {
                Bundle bundle = new Bundle();
                try {
                    // Same pattern as render start: null stores 0, and a non-Long obj is logged
                    // and leaves the bundle without the key.
                    bundle.putLong("long_really_start", obj != null ? ((Long) obj).longValue() : 0L);
                } catch (Exception exception) {
                    PlayerLogger.e("OnPlayerEventListener", "", "MEDIA_INFO_VIDEO_REALLY_STARTED LongToBundle failed");
                }
                return createResult(-99075, bundle);
            }
            case -2004:
                return createResult(-99054, null);
            case -2005:
                return createResult(-99055, null);
            // Cases -2006 to -2012 each wrap the extra, a native return value, under a
            // per-operation key; for example, what -2010 with extra -1 becomes (-99083,
            // {int_seek_to_ret: -1}).
            case -2006: {
                Bundle bundle = new Bundle();
                bundle.putInt("int_prepare_ret", extra);
                return createResult(-99079, bundle);
            }
            case -2007: {
                Bundle bundle = new Bundle();
                bundle.putInt("int_start_ret", extra);
                return createResult(-99080, bundle);
            }
            // Stop maps to -99082 and pause to -99081, so the event codes do not follow the order
            // of the native codes.
            case -2008: {
                Bundle bundle = new Bundle();
                bundle.putInt("int_stop_ret", extra);
                return createResult(-99082, bundle);
            }
            case -2009: {
                Bundle bundle = new Bundle();
                bundle.putInt("int_pause_ret", extra);
                return createResult(-99081, bundle);
            }
            case -2010: {
                Bundle bundle = new Bundle();
                bundle.putInt("int_seek_to_ret", extra);
                return createResult(-99083, bundle);
            }
            case -2011: {
                Bundle bundle = new Bundle();
                bundle.putInt("int_release_ret", extra);
                return createResult(-99084, bundle);
            }
            // Uses the same int_release_ret key as the case above but yields -99085 instead of
            // -99084, so listeners can tell the two apart only by event code.
            case -2012: {
                Bundle bundle = new Bundle();
                bundle.putInt("int_release_ret", extra);
                return createResult(-99085, bundle);
            }
            case 10200: {
                // With the flag off this code produces no event at all, whereas buffering start
                // still sends its code without a bundle.
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    return createResult(-99095, null);
                }
                return null;
            }
            case IMediaPlayer.MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE: {
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("accurate_seek_result", extra);
                    // The duration is added only for a Long obj; a null or other obj leaves only
                    // accurate_seek_result, and nothing is thrown.
                    if (obj instanceof Long) {
                        bundle.putLong("accurate_seek_duration", (Long) obj);
                    }
                    // The event carries the bundle built above.
                    return createResult(-99096, bundle);
                }
                return null;
            }
            case IMediaPlayer.MEDIA_INFO_FIND_STREAM_INFO: {
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    return createResult(-99094, null);
                }
                return null;
            }
            // The mappings below only translate the code and carry no bundle.
            case 10500:
                return createResult(-99070, null);
            case 10600:
                return createResult(-99078, null);
            case 11101:
                return createResult(-99076, null);
            case 20004:
                return createResult(-99056, null);
            case 900:
                return createResult(-99028, null);
            case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                return createResult(-99029, null);
            case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                return createResult(-99030, null);
            case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                return createResult(-99025, null);
            case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                return createResult(-99026, null);
            case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                return createResult(-99027, null);
            case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED: {
                // Unlike the other bundle cases this one takes a pooled bundle, which obtain will
                // not hand out again while it holds this value.
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_data", extra);
                return createResult(-99020, bundle);
            }
            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                return createResult(-99021, null);
            case IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START:
                return createResult(-99022, null);
            case IMediaPlayer.MEDIA_INFO_AUDIO_SEEK_RENDERING_START:
                return createResult(-99023, null);
            case IMediaPlayer.MEDIA_INFO_VIDEO_FIRST_START:
                return createResult(-99032, null);
            // Like the accurate-seek case: mapped only while the flag is on.
            case 10011: {
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    Bundle bundle = new Bundle();
                    // seek_buffering_dst_pos is always stored, while the duration is added only
                    // when obj is a Long.
                    if (obj instanceof Long) {
                        bundle.putLong("seek_buffering_duration", (Long) obj);
                    }
                    bundle.putInt("seek_buffering_dst_pos", extra);
                    return createResult(-99097, bundle);
                }
                return null;
            }
            case 10013:
                return createResult(-99077, null);
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                // With the flag on, the extra goes in as buffer_type; with it off, -99010 is sent
                // without a bundle, so listeners can receive either form.
                if (InnerPlayerGreyUtil.enableNativeMessageOpt()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("buffer_type", extra);
                    return createResult(-99010, bundle);
                }
                return createResult(-99010, null);
            }
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                Bundle bundle = new Bundle();
                bundle.putInt("int_buffer_end_result", extra);
                // stall_end is set only for a Long obj, while int_buffer_end_result is always
                // present.
                if (obj instanceof Long) {
                    bundle.putLong("stall_end", (Long) obj);
                }
                return createResult(-99011, bundle);
            }
            // Unlisted codes return null, unlike ErrorCodeMapper, which maps every unknown code to
            // -88000.
            default:
                return null;
        }
    }

    /**
     * Stores the code and the bundle as given; the bundle may be null.
     */
    @NonNull
    public static Pair<Integer, Bundle> createResult(int type, @Nullable Bundle bundle) {
        return new Pair<>(type, bundle);
    }
}
