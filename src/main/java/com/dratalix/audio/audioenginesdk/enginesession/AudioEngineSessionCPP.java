/*
 * Loads the native audio engine libraries and returns the handle of the native session. The handle
 * is 0 when the libraries are not loaded.
 */
package com.dratalix.audio.audioenginesdk.enginesession;

import com.dratalix.audio.audioenginesdk.AudioEngineAPI;
import com.valdanor.core.log.Logger;

import app.shell.FlowControlShell;

public class AudioEngineSessionCPP {

	private static String TAG = "audio_engine_aeCpp";

	/**
	 * Read once when the class initializes.
	 */
	private static boolean mABLoadSo = FlowControlShell.getInstance().isFlowControl("ab_audio_engine_ab_load_so_6610", false);

	public AudioEngineSessionCPP() {
		AudioEngineAPI.loadLibrariesOnce(null);
		Logger.i(TAG, "audio engine session create");
	}

	public static long getAESessionHandler() {
		// With this flag set, a load is attempted before the check.
		if (mABLoadSo) {
			Logger.i(TAG, "getAESessionHandler mABLoadSo");
			AudioEngineAPI.loadLibrariesOnce(null);
		}
		if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
			// Callers must treat 0 as no session.
			return 0;
		}
		return JNIGetAEHandler();
	}

	public static void loadAudioEngineSo() {
		AudioEngineAPI.loadLibrariesOnce(null);
		Logger.i(TAG, "loadLibrariesOnce");
	}


	private static native long JNIGetAEHandler();
}
