/*
 * Connects Android audio capture and playback to native code through one shared session instance.
 * Playback buffers are filled by the native side in onAudioRenderData. While capture is running, a
 * copy of each playback buffer goes into a circular buffer, resampled to the capture format when
 * the formats differ. getOtherSourceAudioData drains that circular buffer. startCapture,
 * startRender/stopRender and startLinkLive/stopLinkLive set the mode flags and reset the
 * first-read flags, and the session also sends report metrics and switches the AudioManager mode.
 */
package com.dratalix.audio.audioenginesdk.enginesession;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.dratalix.audio.audioenginesdk.AEAudioRender;
import com.dratalix.audio.audioenginesdk.AEAudioResampler;
import com.dratalix.audio.audioenginesdk.AECircularBuffer;
import com.dratalix.audio.audioenginesdk.AudioEngineAPI;
import com.dratalix.audio.audioenginesdk.IAEAudioRender;
import com.dratalix.audio.audioenginesdk.recorder.AEAudioCaptureHelper;
import com.dratalix.audio.audioenginesdk.recorder.AudioAECProcess;
import com.dratalix.audio.audioenginesdk.recorder.AudioConfiguration;
import com.dratalix.audio.audioenginesdk.recorder.AudioDeviceManager;
import com.dratalix.audio.audioenginesdk.stream.ImRtcBase;
import com.valdanor.core.log.Logger;

import app.shell.FlowControlShell;
import app.shell.TrackerShell;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

@SuppressLint("MissingPermission")
public class AudioEngineSession implements IAEAudioRender {
	private static final String TAG = "audio_engine_ses_";
	// singleton
	private static AudioEngineSession _instance = null;

	private AudioEngineAPI mAudioEngineApi = null;
	private IAEEventCallback mEventCallback = null;
	private volatile ImRtcBase.INativeFrameListener mNativeFrameListener = null;


	/**
	 * Read once when the instance is created; only when true does switchToSilentCapture set
	 * mSilentCapture, which makes getReportInfo return -1.
	 */
	private boolean mABSilentDataReport = FlowControlShell.getInstance().isFlowControl("ab_audio_engine_silent_data_report_6290", true);

	/**
	 * setAeCapScene can only raise this level, setAeCapturingSceneForce sets any value, and
	 * stopCapture resets it to 0.
	 */
	private int aeCapturingScene = 0;

	// resample
	private final int _circularBufferSize = (1024 * 10) * 4;
	/**
	 * 10240 bytes: the size of both scratch buffers, the cap on resampler output per frame, and
	 * the most bytes dropped from the ring buffer when one write overflows it (the ring itself
	 * holds 40960).
	 */
	private final int _clearBufferSize = 1024 * 10;
	/**
	 * Overflowed bytes are read into this array only to remove them from the ring buffer; its
	 * contents are never used.
	 */
	private byte[] _clearBuffer = new byte[_clearBufferSize];
	private byte[] _resampleBuffer = new byte[_clearBufferSize];
	private AECircularBuffer _circularBuffer = null;

	// media configuration
	private int _captureSampleRate = 44100;
	/**
	 * Also the target format for every frame written into the circular buffer, so data read back
	 * is always in the capture format.
	 */
	private int _captureChannel = 2;

	/**
	 * Used to label render data; set only when the render is first created in startRender.
	 */
	private int _playerSampleRate = 44100;
	private int _playerChannel = 2;

	// resampler
	private AEAudioResampler mReSampler = null;

	// whether in link live mode
	private boolean mIsVoIp = false;

	// if link state audio engine will mix player data
	// by cache the player data in _circularBuffer
	private boolean _mixedData = false;

	// if aec processed
	private boolean _openAec = false;

	//aec process
	private AudioAECProcess mAudioAECProcess = null;

	//capture instance
	private AEAudioCaptureHelper _capture = null;

	//render instance
	private AEAudioRender _render = null;

	/**
	 * Set by startRender; true turns on mixing of player data, false turns it off.
	 */
	private boolean mRenderMixed = false;

	/**
	 * Applied after the render data has been copied into the circular buffer, so the buffered copy
	 * keeps the unmuted audio.
	 */
	private boolean mMuteRender = false;

	private boolean firstFarData = true;
	/**
	 * Besides logging, this flag makes the first successful getOtherSourceAudioData read after a
	 * reset discard its data.
	 */
	private boolean firstGetFarData = true;
	private boolean firstRecordData = true;
	/**
	 * -2 means no pending device error; getReportInfo reports any other value once and then resets
	 * it to -2.
	 */
	private int mDeviceStatus = -2;

	//used for calc render_duration
	private int mRenderDuration = 0;
	/**
	 * Counts frames passed to inputAudioFromOtherSource; a log line is written every 300 frames.
	 */
	private int mRenderCount = 0;

	/**
	 * While true, getReportInfo returns -1 without collecting anything.
	 */
	private boolean mSilentCapture = false;

	/**
	 * 单例
	 *
	 * @return 实例
	 */
	public static synchronized AudioEngineSession shareInstance() {
		// The instance is created lazily on the first call and reused afterwards.
		if (_instance == null) {
			synchronized (AudioEngineSession.class) {
				if (_instance == null) {
					_instance = new AudioEngineSession();
					Logger.i(TAG, "AudioEngineSession shareInstance new");
				}
			}
		}
		return _instance;
	}

	public AudioEngineSession() {
		mAudioEngineApi = new AudioEngineAPI();
		Logger.i(TAG, "mIsABLoadSo");
	}

	/*********native messages callback******/
	public void log(String message) {
		Logger.i("audio_engine_native", message);
	}

	public String getExperimentKeyValue(String experimentKey, String defaultValue) {
		// The key is ignored; the caller's default is always returned.
		return defaultValue;
	}

	public boolean getAbKeyValue(String abKey, boolean defaultValue) {
		// Without a registered event callback the caller's default is used.
		if (mEventCallback == null) return defaultValue;
		return mEventCallback.ae_abBoolKeyValue(abKey, defaultValue);
	}

	public long getEngineImpl() {
		// Returns 0 while no AEC process has been set.
		return mAudioAECProcess != null ? mAudioAECProcess.getAudioEngineImpl() : 0;
	}

	public Context getEngineContext() {
		return mAudioEngineApi.mContext;
	}

	public void setEngineContext(Context context) {
		// The application context is stored in place of the passed one; context must not be null.
		mAudioEngineApi.mContext = context.getApplicationContext();
	}

	public void setAecProcess(AudioAECProcess audioAECProcess) {
		mAudioAECProcess = audioAECProcess;
	}

	public void setFrameListener(ImRtcBase.INativeFrameListener frameListener) {
		Logger.i(TAG, "setFrameListener");
		mNativeFrameListener = frameListener;
	}

	public void putOutputAudioFrame(ByteBuffer buffer, int size, int sampleRate, int channel, int byteWidth) {

		// Frames are forwarded only in VoIP mode; the listener is checked again below because the
		// volatile field may be cleared by another thread in between.
		if (mNativeFrameListener == null || !mIsVoIp) {
			return;
		}
		// The incoming value may be a channel count or an AudioFormat channel mask, so it is
		// normalized to a count.
		int outputChannel = convertChannel(channel);
		ImRtcBase.RtcAudioFrame frame = new ImRtcBase.RtcAudioFrame(
				buffer,
				size,
				sampleRate,
				outputChannel,
				byteWidth,
				getPTSUs()
		);

		if (mNativeFrameListener != null) {
			mNativeFrameListener.onNativeAudioFrame(frame);
		}

	}


	public void setupAEEventCallback(IAEEventCallback callback) {
		mEventCallback = callback;
	}

	private int convertChannel(int channel) {
		int outputChannel;
		switch (channel) {
			case 1:
				outputChannel = 1;
				break;
			case 2:
				outputChannel = 2;
				break;
			// The values CHANNEL_IN_MONO and CHANNEL_IN_STEREO are channel masks, so
			// channel masks are mapped to counts here. Any unknown value maps to 2.
			case AudioFormat.CHANNEL_IN_MONO: {
				outputChannel = 1;
				break;
			}
			case AudioFormat.CHANNEL_IN_STEREO:
			default:
				outputChannel = 2;
				break;

		}
		return outputChannel;
	}

	/**
	 * device error callback
	 *
	 * @param errorCode code
	 */
	public void deviceError(int errorCode) {
		Logger.i(TAG, "aec_ errorCode:" + errorCode);
		// Kept until the next getReportInfo call puts it into the report.
		mDeviceStatus = errorCode;
	}

	/**
	 * report to pmm
	 *
	 * @param id          id
	 * @param stringMap   String cm
	 * @param longMap     long cm
	 * @param floatValues float cm
	 */
	public void reportPMMInfo(long id, Map<String, String> stringMap, Map<String, Long> longMap,
							  Map<String, Float> floatValues) {
		Logger.i(TAG, "report groupID:" + id + ",stringMap:" + stringMap + ",longMap:" + longMap
				+ ",floatMap:" + floatValues);
		TrackerShell.getInstance().trackCounter(id, stringMap, longMap, floatValues);
	}

	/**
	 * collect report info and send it through the event callback
	 */
	public void sendReportInfo() {
		if (mEventCallback == null) return;
		HashMap<String, Float> stringFloatHashMap = new HashMap<>(10);
		getReportInfo(stringFloatHashMap);
		// Only the float map is sent; it stays empty when getReportInfo returns -1.
		mEventCallback.ae_reportInfo(null, null, stringFloatHashMap);
	}

	/**
	 * 修改进行采集设置
	 *
	 * @param sampleRate   采样率
	 * @param channelCount 通道数
	 */
	public void setAudioConfig(int sampleRate, int channelCount) {
		_captureSampleRate = sampleRate;
		_captureChannel = channelCount;
		// Data already buffered is in the old format, so it is dropped.
		if (_circularBuffer != null) _circularBuffer.Flush();
		Logger.i(TAG, "set audio config sr:" + sampleRate + " ch:" + channelCount);
	}

	/**
	 * timestamp milliseconds
	 *
	 * @return aec计算使用的时间戳 单位：毫秒
	 */
	public long getPTSUs() {
		// Milliseconds since boot, including deep sleep; this clock is monotonic, so timestamps
		// never go backwards.
		long result = SystemClock.elapsedRealtime();
		return result;
	}

	/**
	 * clear circle buffer，clear the buffer for aec
	 */
	public void farCacheDataFlus() {
		if (_circularBuffer != null) {
			_circularBuffer.Flush();
			Logger.i(TAG, "farCacheDataFlus");
		}
	}

	public void mutePlayer(boolean isMuted) {
		this.mMuteRender = isMuted;
	}

	@Override
	public int onAudioRenderData(ByteBuffer buffer) {
		// The native side fills the backing array across the full capacity, ignoring position and
		// limit, so the buffer must be array-backed.
		JNIGetRenderData(buffer.array(), buffer.capacity(), _playerSampleRate, _playerChannel);
		if (_capture != null) {
			// The copy is tagged as 16-bit (byte width 2) and timestamped now; it is taken only
			// while capture is running.
			inputAudioFromOtherSource(new ImRtcBase.RtcAudioFrame(buffer, buffer.capacity(), _playerSampleRate, _playerChannel, 2, getPTSUs()));
		}
		if (mMuteRender) {
			Arrays.fill(buffer.array(), (byte) 0);
		}

		if (firstFarData) {
			Logger.i(TAG, "aec_ first far data");
			firstFarData = false;
		}
		// The full capacity is reported as rendered, whatever the native call wrote.
		return buffer.capacity();
	}

	private native void JNIGetRenderData(byte[] buffer, int size, int sampleRate, int channelCount);

	public void onDataOri(ByteBuffer buffer, int size, long timeStamp) {
		// The current capture format goes with each block, so setAudioConfig must match what the
		// recorder really delivers.
		JNICaptureData(buffer, size, timeStamp, _captureSampleRate, _captureChannel);
		if (firstRecordData) {
			firstRecordData = false;
			Logger.i(TAG, "aec_ first record data");
		}
	}

	public void onDataMixed(ByteBuffer buffer, int size, long timeStamp) {
		JNICaptureDataMixed(buffer, size, timeStamp, _captureSampleRate, _captureChannel);
	}

	private native void JNICaptureData(ByteBuffer buffer, int size, long timeStamp, int sampleRate, int channelCount);

	private native void JNICaptureDataMixed(ByteBuffer buffer, int size, long timeStamp, int sampleRate, int channelCount);

	public boolean getOpenAEC() {
		return _openAec;
	}

	/**
	 * 获取其他来源音频接口
	 *
	 * @param buffer 存放数据的buffer
	 * @param size   数据的大小
	 * @return 是否成功
	 */
	public boolean getOtherSourceAudioData(byte[] buffer, int size) {
		boolean result = false;
		// Reads only when at least size bytes are buffered; otherwise returns false and leaves
		// buffer untouched.
		if (_circularBuffer != null && _circularBuffer.GetUsedSize() >= size) {
			result = _circularBuffer.Read(buffer, size);
			if (firstGetFarData) {
				// The first read after a reset is thrown away and the whole ring is flushed, so
				// audio that piled up before the reset is not used.
				result = false;
				firstGetFarData = false;
				Logger.i(TAG, "aec_ first get far data");
				_circularBuffer.Flush();
			}
		}
		return result;
	}

	public boolean getNeedMixRenderData() {
		return _mixedData;
	}

	public boolean getLinkLiveMode() {
		return mIsVoIp;
	}

	/**
	 * 外部音频数据输入口
	 *
	 * @param frame 音频帧
	 */
	public void inputAudioFromOtherSource(ImRtcBase.RtcAudioFrame frame) {

		// True for frames 0, 300, 600 and so on, because the counter is tested before it is
		// incremented.
		if (mRenderCount % 300 == 0) {
			Logger.i(TAG, "RtcAudioFrame:" + frame.size_ + "," + mRenderCount);
			if (_circularBuffer != null) {
				Logger.i(TAG, "_circularBuffer used size:" + _circularBuffer.GetUsedSize());
			}
		}
		mRenderCount++;

		if (_circularBuffer == null) {
			// Created lazily on the first frame with 40960 bytes.
			_circularBuffer = new AECircularBuffer(_circularBufferSize);
		}
		if (frame.sampleRate_ != 0 && frame.channels_ != 0) {
			// Assumes 2 bytes per sample: 3528 bytes at 44100 Hz stereo give 3528*1000/2/44100/2 =
			// 20 ms. The running total is cast to int, so fractions are lost.
			mRenderDuration = (int) (frame.size_ * 1000 / 2.0 / frame.sampleRate_ / frame.channels_ + mRenderDuration);
		}
		if (_captureSampleRate == frame.sampleRate_ && _captureChannel == frame.channels_) {//no resample
			// When the ring lacks room, the oldest min(10240, frame size) bytes are dropped first:
			// with 1000 bytes free and a 3528-byte frame, 3528 bytes are removed.
			if (_circularBuffer.GetFreeSize() < frame.size_) {
				int size = _clearBufferSize <= frame.size_ ?
						_clearBufferSize : frame.size_;
				_circularBuffer.Read(_clearBuffer, size);
				Logger.i(TAG, "circular buffer full" + size);
			}

			// A byte array is used in preference to the ByteBuffer; data_ must be array-backed.
			if (frame.bytes != null) {
				_circularBuffer.Write(frame.bytes, frame.size_);
			} else if (frame.data_ != null) {
				_circularBuffer.Write(frame.data_.array(), frame.size_);
			}
		} else {
			// The resampler is rebuilt whenever the source or target format changes, and the ring
			// is flushed because its data has the old format.
			if (mReSampler == null) {
				mReSampler = new AEAudioResampler(frame.sampleRate_, frame.channels_, _captureSampleRate, _captureChannel);
				_circularBuffer.Flush();
			} else {
				if (mReSampler._orgChannel != frame.channels_ || mReSampler._orgSamplerate != frame.sampleRate_
						|| mReSampler._tarSampleRate != _captureSampleRate || mReSampler._tarChannel != _captureChannel) {
					mReSampler.releaseResampler();
					mReSampler = new AEAudioResampler(frame.sampleRate_, frame.channels_, _captureSampleRate, _captureChannel);
					_circularBuffer.Flush();
				}
			}
			int readSize = 0;
			if (frame.bytes != null) {
				// Output is capped at 10240 bytes; readSize is the number of bytes the resampler
				// produced, and 0 if the frame carries no data.
				readSize = mReSampler.process(ByteBuffer.wrap(frame.bytes), frame.size_, ByteBuffer.wrap(_resampleBuffer), _clearBufferSize);
			} else if (frame.data_ != null) {
				readSize = mReSampler.process(frame.data_, frame.size_, ByteBuffer.wrap(_resampleBuffer), _clearBufferSize);
			}

			if (_circularBuffer.GetFreeSize() < readSize) {
				int size = _clearBufferSize <= readSize ?
						_clearBufferSize : readSize;
				_circularBuffer.Read(_clearBuffer, size);
				Logger.i(TAG, "circular buffer full" + size);
			}
			_circularBuffer.Write(_resampleBuffer, readSize);
		}
	}

	/**
	 * get report info
	 *
	 * @param doubleHashMap map
	 * @return value
	 */
	public int getReportInfo(HashMap<String, Float> doubleHashMap) {
		// Returns -1 and leaves the map unchanged when no AEC process is set or during silent
		// capture.
		if (mAudioAECProcess == null || mSilentCapture) {
			Logger.i(TAG, "mAudioAECProcess is null");
			return -1;
		} else {
			int rtn = mAudioAECProcess.getReportInfo(doubleHashMap);
			if (mDeviceStatus != -2) {
				doubleHashMap.put("adm_capture_state", (float) mDeviceStatus);
				mDeviceStatus = -2;
			}
			if (mIsVoIp) {
				// Only in VoIP mode: the duration summed since the last report, which is then
				// reset to 0.
				doubleHashMap.put("render_duration", (float) mRenderDuration);
				mRenderDuration = 0;
			}
			Logger.i(TAG, "reportInfo stringMap: " + doubleHashMap);
			return rtn;
		}
	}

	/**
	 * @param enable true 设置为通话模式
	 *               false 恢复为普通模式
	 * @return 是否设置成功
	 */
	public boolean openDeviceMgr(boolean enable, boolean shouldLog) {
		boolean rst = false;
		if (enable) {
			// 获得手机的audio管理器
			Context context = mAudioEngineApi.mContext;
			AudioManager mgr = null;
			if (context != null) {
				mgr = (AudioManager) SensitiveApi.getSystemService(context, Context.AUDIO_SERVICE);
				// Returns true only if reading the mode back confirms the change; without a
				// context nothing is changed and the result is false.
				mgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
				int mode = mgr.getMode();
				rst = (AudioManager.MODE_IN_COMMUNICATION == mode);
				Logger.i(TAG, "open audio manager mode:" + mode + ", setMode:" + AudioManager.MODE_IN_COMMUNICATION);
			}
		} else {
			// 恢复audio的媒体控制器设置
			Context context = mAudioEngineApi.mContext;
			AudioManager mgr = null;
			if (context != null) {
				mgr = (AudioManager) SensitiveApi.getSystemService(context, Context.AUDIO_SERVICE);
				mgr.setMode(AudioManager.MODE_NORMAL);
				int mode = mgr.getMode();
				rst = (AudioManager.MODE_NORMAL == mode);
				Logger.i(TAG, "close audio manager mode:" + mode + ",setMode:" + AudioManager.MODE_NORMAL);
			}
		}
		Logger.i(TAG, "");
		return rst;
	}


	/**
	 * invoked for open audio render
	 *
	 * @param sampleRate   sampleRate
	 * @param channelCount channelCount
	 * @param isMixed      isMixed
	 * @param openAec      openAec
	 * @return 0
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public int startRender(int sampleRate, int channelCount, boolean isMixed, boolean openAec) {
		mRenderMixed = isMixed;
		// The render is created once, so sampleRate, channelCount and openAec from later calls are
		// ignored until stopRender; only the mix state is updated.
		if (_render == null) {
			_render = new AEAudioRender(sampleRate, channelCount, openAec);
			_render.setUpDataCallback(this);
			_render.starPlay();
			_playerSampleRate = sampleRate;
			_playerChannel = channelCount;
		}
		if (mRenderMixed) {
			// Starting the mix flushes the circular buffer.
			startMixPlayerData(true);
		} else {
			stopMixPlayerData(true);
		}
		return 0;
	}

	/**
	 * stop audio render
	 *
	 * @return 0
	 */
	public int stopRender() {
		if (_render != null) {
			_render.stopPlay();
			_render = null;
		}
		// Resetting these flags makes the next buffered read after a restart be discarded again.
		firstGetFarData = true;
		firstFarData = true;
		mRenderMixed = false;
		stopMixPlayerData(true);
		return 0;
	}

	/**
	 * start capture
	 *
	 * @param sampleRate sampleRate
	 * @param channel    channel
	 * @param isVoIp     isVoIp
	 * @return 0
	 */
	public int startCapture(int sampleRate, int channel, boolean isVoIp) {
		Logger.i(TAG, "start capture sm:" + sampleRate + ",ch:" + channel + ",is voIp:" + isVoIp);
		mIsVoIp = isVoIp;
		// VoIP mode also turns on AEC.
		_openAec = isVoIp;
		firstGetFarData = true;
		firstFarData = true;
		int outputChannel = AudioFormat.CHANNEL_IN_STEREO;
		// Below 2 the count is kept and the mono mask is used; 2 or more is clamped to 2 with the
		// stereo mask, so 6 becomes 2.
		if (channel < 2) {
			outputChannel = AudioFormat.CHANNEL_IN_MONO;
		} else {
			channel = 2;
		}
		// While a capture exists, repeated calls update only the flags; the format stays
		// unchanged.
		if (_capture == null) {
			AudioConfiguration.Builder testConfigBui = new AudioConfiguration.Builder();
			testConfigBui.setFrequency(sampleRate);
			testConfigBui.setChannelCount(channel);
			testConfigBui.setAudioChannel(outputChannel);
			testConfigBui.setAec(mIsVoIp);
			// The configuration is built twice: once for the helper and once for start.
			_capture = new AEAudioCaptureHelper(testConfigBui.build(), null);
			_capture.start(testConfigBui.build(), mIsVoIp);
			_captureSampleRate = sampleRate;
			_captureChannel = channel;
		}
		return 0;
	}

	public boolean setAeCapScene(int scene) {
		boolean res;
		Logger.i(TAG, "scene:" + scene + "\uff0coriscene:" + aeCapturingScene);
		// Equal scenes are accepted and lower ones refused: with 2 stored, 2 and 3 return true and
		// 1 returns false.
		if (scene >= aeCapturingScene) {
			aeCapturingScene = scene;
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	public int getAeCapScene() {
		Logger.i(TAG, "oriscene:" + aeCapturingScene);
		return aeCapturingScene;
	}

	public void setAeCapturingSceneForce(int scene) {
		Logger.i(TAG, "setAeCapturingSceneForce:" + scene);
		aeCapturingScene = scene;
	}


	/**
	 * 开启link直播模式
	 */
	public void startLinkLive() {
		Logger.i(TAG, "star link live");
		if (_circularBuffer != null) {
			_circularBuffer.Flush();
		}
		// Link mode turns on VoIP, AEC and mixing together, after the buffer has been flushed.
		mIsVoIp = true;
		_openAec = true;
		_mixedData = true;
		firstGetFarData = true;
		firstFarData = true;
		mRenderDuration = 0;

	}

	/**
	 * 关闭link直播模式
	 */
	public void stopLinkLive() {
		Logger.i(TAG, "stopLinkLive");
		// This resets only firstGetFarData, not firstFarData.
		mIsVoIp = false;
		_openAec = false;
		_mixedData = false;
		mRenderDuration = 0;
		firstGetFarData = true;
	}

	public void startMixPlayerData(boolean aec) {
		// The aec argument is only logged.
		Logger.i(TAG, "start mix player data aec:" + aec);
		if (_circularBuffer != null) {
			_circularBuffer.Flush();
		}
		_mixedData = true;
	}

	public void stopMixPlayerData(boolean aec) {
		Logger.i(TAG, "stop mix player data aec:" + aec);
		_mixedData = false;
	}

	/**
	 * restart capture
	 *
	 * @return code
	 */
	public int restartCapture() {
		if (_capture != null) {
			// The restart uses the current AEC flag, which startCapture or the link live calls may
			// have changed.
			_capture.reStartAudio(_openAec);
		}
		return 0;
	}

	/**
	 * stop capture
	 *
	 * @return 0
	 */
	public int stopCapture() {
		if (_capture != null) {
			_capture.stop();
			_capture.release();
			_capture = null;
		}
		// The scene is reset even when no capture exists.
		aeCapturingScene = 0;
		return 0;
	}

	public void switchToSilentCapture(boolean isSilentCapturing) {
		Logger.i(TAG, "switchToSilentCapture:" + isSilentCapturing);
		// With no capture, mSilentCapture stays unchanged.
		if (_capture == null) return;
		_capture.enableMuteAudioMorkCapture(isSilentCapturing);
		if (mABSilentDataReport) {
			mSilentCapture = isSilentCapturing;
		}
	}

	public void enableSpeaker(boolean enable) {
		Context context = mAudioEngineApi.mContext;
		if (context == null) return;
		boolean isWiredPlug = AEAudioCaptureHelper.isWiredHeadsetPluged(context);
		boolean isBluetooth = AEAudioCaptureHelper.isBluetoothAvailable();
		// The speakerphone is left alone while a wired headset or Bluetooth is available.
		if (isWiredPlug || isBluetooth) {
			return;
		}
		new AudioDeviceManager(context).setSpeakerphoneOn(enable);
	}
}
