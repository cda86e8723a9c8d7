/*
 * Answers a permission request at once without any system dialog: on API 23 and above it reads the
 * current grant state, and below that it probes the camera or microphone directly. The loop stops
 * at the first permission judged denied, and the single result goes to the callback with
 * permanentlyDenied false.
 */
package app.obtedor.util;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;

import java.util.Arrays;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class LowApiPermissionRequester implements PermissionRequester {
    @Override
    public void requestPermissions(int requestCode, @NonNull PermissionCallback permissionCallback, String... permissions) {
        Logger.i("RuntimePermissionHelper", "checkPermission  permissions " + Arrays.toString(permissions));
        int length = permissions.length;
        // Stays false unless the loop runs past the last entry, so an empty array ends as granted.
        boolean allGranted = false;
        int index = 0;
        while (true) {
            if (index < length) {
                String permission = permissions[index];
                boolean granted = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Any result other than PERMISSION_GRANTED counts as denied.
                    granted = SensitiveApi.checkSelfPermission(CommandCommands.application, permission) == PackageManager.PERMISSION_GRANTED;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Grants cannot be queried here, so probe the hardware directly
                    switch (permission) {
                        // Camera.open returns null when there is no back-facing camera; the
                        // resulting NullPointerException is a RuntimeException, so that device
                        // counts as denied, as does any failure to open.
                        case "android.permission.CAMERA":
                            try {
                                Camera.open().release();
                            } catch (RuntimeException e) {
                                granted = false;
                            }
                            break;
                        case "android.permission.RECORD_AUDIO":
                            // Starts denied and becomes granted only if recording starts and the
                            // first read returns data.
                            granted = false;
                            // The probe uses 44100 Hz mono 16-bit PCM, and a single read of
                            // minBufferSize bytes decides whether audio arrives.
                            int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                            AudioRecord audioRecord = null;
                            try {
                                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
                                SensitiveApi.startRecording(audioRecord);
                                int failed = 0;
                                // Any state other than RECORDSTATE_RECORDING means recording did
                                // not start.
                                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                                    failed = 1;
                                }
                                // read returns a byte count, or zero or a negative code on error,
                                // so a non-positive result marks failure; the read is skipped once
                                // the state check has failed.
                                if (failed == 0 && audioRecord.read(new byte[minBufferSize], 0, minBufferSize) <= 0) {
                                    failed = 1;
                                }
                                // Released on the normal path before granted is decided, so the
                                // recorder is freed whether or not the probe succeeded.
                                SensitiveApi.release(audioRecord);
                                if (failed == 0) {
                                    granted = true;
                                }
                            } catch (Exception e) {
                                // Any exception leaves granted false, so a failure in the
                                // constructor or in starting counts as denied; the recorder is
                                // released only if it was created.
                                e.printStackTrace();
                                if (audioRecord != null) {
                                    SensitiveApi.release(audioRecord);
                                }
                            } catch (Throwable th) {
                                // Errors that are not Exceptions release the recorder and
                                // propagate, so the callback is not reached.
                                if (audioRecord != null) {
                                    SensitiveApi.release(audioRecord);
                                }
                                throw th;
                            }
                            break;
                        default:
                            // Other permissions are not probed below API 23 and count as granted.
                            break;
                    }
                }
                // The first denied permission ends the loop, and later ones are never checked.
                if (!granted) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("checkPermission   false  permission =  ");
                    sb.append(permission);
                    Logger.i("RuntimePermissionHelper", sb.toString());
                    break;
                }
                index++;
            } else {
                Logger.i("RuntimePermissionHelper", "checkPermission   true ");
                allGranted = true;
                break;
            }
        }
        Logger.i("LowApiPermissionCompat", "requestPermission requestCode=%d result=%s", Integer.valueOf(requestCode), Boolean.valueOf(allGranted));
        // Reported on the calling thread, once per call.
        permissionCallback.onPermissionResult(requestCode, allGranted, false);
    }
}
