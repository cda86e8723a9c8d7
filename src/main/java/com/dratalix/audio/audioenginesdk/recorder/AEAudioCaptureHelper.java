/*
 * Captures 16-bit PCM audio, or synthetic silence in MUTE_AUDIO_MORK_CAPTURE mode, on a dedicated
 * thread. Each frame gets software echo cancellation and, optionally, a mix with other-source
 * audio from AudioEngineSession. Frames go out with microsecond timestamps, either to the
 * registered listener or, when there is none, to the session's onDataOri/onDataMixed callbacks.
 * start sets up headset tracking, the AEC processor and a mixer, then creates the capture thread;
 * stop clears mIsCapturing, waits on mSync until that thread's runnable notifies on exit, then
 * releases those resources. The capture loop checks under mSync whether enableMuteAudioMorkCapture
 * asked for another mode and, if so, rebuilds the capture through changeCaptureMode, which also
 * pads silence for muted time not yet covered.
 */
package com.dratalix.audio.audioenginesdk.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.RequiresPermission;

import com.dratalix.audio.audioenginesdk.AEAudioMixer;
import com.dratalix.audio.audioenginesdk.devicemgr.AudioDeviceEventReceiver;
import com.dratalix.audio.audioenginesdk.enginesession.AudioEngineSession;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.shell.FlowControlShell;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

@SuppressLint("MissingPermission")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AEAudioCaptureHelper implements AudioDeviceEventReceiver.DeviceEventListener, IAudioCaptureHelper {
    private static final String TAG = "audio_engine_capture";

    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Bytes in one 16-bit frame: channels × 1024 × 2, e.g. 4096 for stereo; it sizes
     * mPcmByteBuffer and the loop's read buffers, and is the length used for synthesized silent
     * frames.
     */
    private final int sizesPerAACFrame;
    private AudioCaptureHelperListener mCaptureListener;
    /**
     * One direct buffer reused for every delivery, so its contents are overwritten by the next
     * frame; putting more than sizesPerAACFrame bytes throws BufferOverflowException.
     */
    private ByteBuffer mPcmByteBuffer = null;
    private AudioConfiguration mAudioConfiguration;
    private AudioAECProcess mAecProcess;
    private boolean mIsABUseSoftAec = true;
    /**
     * Read once at construction; when false, __GenAudioCapture turns hardware AEC off even if
     * requested, unless the knock-open experiment value is "1".
     */
    private boolean mIsABOpenHwAec = FlowControlShell.getInstance().isFlowControl("ab_live_link_audio_engine_3a_hw_aec", false);
    /**
     * When true outside link live mode, mixed frames are reported through onDataOri instead of
     * onDataMixed, and the unmixed frame is then not reported separately.
     */
    private boolean mIsABAudioCommon = FlowControlShell.getInstance().isFlowControl("ab_audio_engine_audio_common_6240", true);
    /**
     * When true, a read that yields no bytes still pushes a full silent frame, followed by a 50 ms
     * sleep.
     */
    private boolean mAbSendSilentData = FlowControlShell.getInstance().isFlowControl("ab_audio_engine_audio_send_silent_data_6260",true);
    private boolean mIsUseAVSameTimeBase = false;//是否开启音视频采用同源的时间基

    /**
     * Does nothing without a listener, which is exactly when processCaptureFrame reports to the
     * session instead, so a frame goes to the listener or the session, never both.
     */
    private void __CaptureFrameCallbackHandle(byte[] data, int readBytes, long pts) {
        if (mCaptureListener != null) {
            mPcmByteBuffer.rewind();
            mPcmByteBuffer.put(data, 0, readBytes);
            // The listener gets the buffer positioned just past the written bytes; the length
            // argument says how much is valid, and the buffer is rewound afterwards for reuse.
            mCaptureListener.onData(mPcmByteBuffer, readBytes, pts);
            mPcmByteBuffer.rewind();
        }
    }

    /**
     * Capture loop condition; volatile so the capture thread sees stop's change without holding
     * mSync.
     */
    private volatile boolean mIsCapturing;

    /**
     * Pushes frequency and channel count to the session first; a null listener means frames go to
     * session callbacks.
     */
    public AEAudioCaptureHelper(AudioConfiguration audioConfiguration, AudioCaptureHelperListener listener) {
        AudioEngineSession.shareInstance().setAudioConfig(audioConfiguration.getFrequency(),audioConfiguration.getChannelCount());
        mAudioConfiguration = audioConfiguration;
        mIsUseAVSameTimeBase = audioConfiguration.isUseAVSync();
        mAecProcess = new AudioAECProcess();
        mCaptureListener = listener;
        sizesPerAACFrame = mAudioConfiguration.getChannelCount() * SAMPLES_PER_FRAME * 2;
        mPcmByteBuffer = ByteBuffer.allocateDirect(sizesPerAACFrame);
        Logger.i(TAG, "is use av sync timebase " + mIsUseAVSameTimeBase);
    }


    /**
     * Thread that runs the audio capture loop
     */
    public class AudioThread extends Thread {
        private AudioThread() {}

        @Override
        public void run() {
            // Delegates to the same runnable the pooled capture thread runs.
            threadRunnable.run();
        }
    }

    /**
     * PTS for audio frame
     *
     * @return presentation timestamp in microseconds
     */
    @Override
    public long getPTSUs() {
        // In mute mode with mAbNewMuteCaptureData off, the first call fixes a base and later calls
        // add the duration of mute bytes sent, e.g. 36864 bytes at 48000 Hz stereo is 0.192 s,
        // giving base + 192000 µs; this value stays the same across the several calls made per
        // frame because the byte count grows only at the end of processCaptureFrame. Every other
        // case uses the monotonic elapsed-realtime clock.
        if(audioCapture.getCaptureMode() == AudioCapture.CaptureMode.MUTE_AUDIO_MORK_CAPTURE) {
            //采用当前的系统时间，连续上报时间戳
            if(mAbNewMuteCaptureData){
                return SystemClock.elapsedRealtimeNanos() / 1000L;
            //采用第一次发送的声音的时间戳 + 累计发送的数据的时间段
            }else{
                // Zero means unset; __ResetMuteData returns it to zero at thread start and on
                // entering mute mode.
                if(firstMuteAudioTime == 0L){
                    firstMuteAudioTime = SystemClock.elapsedRealtimeNanos() / 1000L;
                    Log.d(TAG," firstMuteAudioTime : " + firstMuteAudioTime);
                    return firstMuteAudioTime;
                }else{
                    return firstMuteAudioTime + (long) (getTotalSendMuteTime() * 1000000.0f);
                }
            }
        }else{
            return SystemClock.elapsedRealtimeNanos() / 1000L;
        }
    }

    @Override
    public void enableMuteAudioMorkCapture(boolean enable) {
        Logger.i(TAG,"enableMuteAudioMorkCapture enable: " + enable);
        // Only records the wanted mode; the capture thread sees the difference on its next loop
        // pass and performs the switch.
        synchronized (mSync) {
            if(enable){
                mCaptureMode =  AudioCapture.CaptureMode.MUTE_AUDIO_MORK_CAPTURE;
            }else{
                mCaptureMode =  AudioCapture.CaptureMode.SYSTEM_AUDIO_CAPTURE;
            }
        }
    }

    /**
     * for synchronize encoding/recording thread
     */
    private final Object mSync = new Object();

    /**
     * Runs echo cancellation on one captured frame and delivers it to the session and listener
     */
    private void processCaptureFrame(byte[] data, int readBytes,byte[] newData,boolean isMuteAudio) {
        // A retLen equal to readBytes replaces data with the processed newData; any other positive
        // length is only logged, and a non-positive one is ignored, leaving data unprocessed.
        if (mIsABUseSoftAec) {
            int retLen = mAecProcess.process(data, newData, readBytes, mAudioConfiguration.getFrequency(), mAudioConfiguration.getChannelCount(), AudioEngineSession.shareInstance().getOpenAEC());
            if (retLen > 0) {
                if (retLen != readBytes) {
                    Logger.i(TAG, "retLen = " + retLen +"readbytes: "+readBytes);
                } else {
                    for (int i = 0; i < readBytes; i++) {
                        data[i] = newData[i];
                    }
                }
            }
        }

        // Zeroing happens after AEC has consumed the real samples.
        if(mMute || isMuteAudio){
            Arrays.fill(data, (byte) 0);
            Arrays.fill(newData, (byte) 0);
        }

        // In link live mode the possibly muted near-end frame also goes to the session as 2-byte
        // samples.
        if(AudioEngineSession.shareInstance().getLinkLiveMode()){
            AudioEngineSession.shareInstance().putOutputAudioFrame(ByteBuffer.wrap(data),readBytes,mAudioConfiguration.getFrequency(),mAudioConfiguration.getAudioChannel(), 2);
        }

        // Fills mixedOtherAudio with readBytes of other-source audio; the result gates both
        // far-end AEC feeding and mixing.
        boolean renderIsSound = AudioEngineSession.shareInstance().getOtherSourceAudioData(mixedOtherAudio, readBytes);
        // Skips exactly when the mixed branch below will itself send to onDataOri (common flag on,
        // not link live, mixing needed, render has sound), so onDataOri receives one frame per
        // pass.
        if(!(mIsABAudioCommon && !AudioEngineSession.shareInstance().getLinkLiveMode() && AudioEngineSession.shareInstance().getNeedMixRenderData() && renderIsSound) && mCaptureListener == null){
            mPcmByteBuffer.rewind();
            mPcmByteBuffer.put(data, 0, readBytes);
            //采集数据回调
            AudioEngineSession.shareInstance().onDataOri(mPcmByteBuffer, readBytes,getPTSUs());
            mPcmByteBuffer.rewind();
        }

        // Other-source sound becomes the AEC far-end reference only while the session has AEC on.
        if(renderIsSound && AudioEngineSession.shareInstance().getOpenAEC()){
            mAecProcess.renderData(mixedOtherAudio, readBytes, mAudioConfiguration.getFrequency(), mAudioConfiguration.getChannelCount());
        }else{
            AudioEngineSession.shareInstance().getOpenAEC();
        }

        // Mixer input 0 is the captured frame and input 1 the other-source frame; mixedAudio and
        // mixedOtherAudio hold 4192 bytes, enough for one 4096-byte stereo frame.
        if(renderIsSound && AudioEngineSession.shareInstance().getNeedMixRenderData()){
            mAudioMixer.probeAudioData(ByteBuffer.wrap(data), readBytes, 0,mAudioConfiguration.getChannelCount());
            mAudioMixer.probeAudioData(ByteBuffer.wrap(mixedOtherAudio), readBytes, 1,mAudioConfiguration.getChannelCount());
            mAudioMixer.getMixerData(ByteBuffer.wrap(mixedAudio), readBytes);
            __CaptureFrameCallbackHandle(mixedAudio,readBytes,getPTSUs());

            if(mCaptureListener == null){
                mPcmByteBuffer.rewind();
                mPcmByteBuffer.put(mixedAudio, 0, readBytes);
                if(mIsABAudioCommon && !AudioEngineSession.shareInstance().getLinkLiveMode()){
                    AudioEngineSession.shareInstance().onDataOri(mPcmByteBuffer, readBytes,getPTSUs());
                }else{
                    AudioEngineSession.shareInstance().onDataMixed(mPcmByteBuffer, readBytes,getPTSUs());
                }
                mPcmByteBuffer.rewind();
            }
        }else {
            __CaptureFrameCallbackHandle(data, readBytes, getPTSUs());

            // With mixing wanted but no sounding render data, the plain frame is still reported as
            // the mixed stream.
            if (AudioEngineSession.shareInstance().getNeedMixRenderData()  && mCaptureListener == null) {
                mPcmByteBuffer.rewind();
                mPcmByteBuffer.put(data, 0, readBytes);
                AudioEngineSession.shareInstance().onDataMixed(mPcmByteBuffer, readBytes, getPTSUs());
                mPcmByteBuffer.rewind();
            }
        }

        // This total is in bytes; getTotalSendMuteTime converts it to seconds, and fill-up frames
        // written while audioCapture is still the mute instance count as well.
        if(audioCapture.getCaptureMode() == AudioCapture.CaptureMode.MUTE_AUDIO_MORK_CAPTURE){
            totalSendMuteAudioFrameCount += readBytes;
        }

    }

    /**
     * Set by headsetBluetoothInit and the device callbacks, cleared on release; either one true
     * makes initAecProcess treat a headset as present.
     */
    private boolean bloothConnected_;
    private boolean headsetPlugged_;

    public boolean prepare() throws IOException {
        Logger.i(TAG, "prepare audio capture");
        Log.i(TAG, "prepare");
        return true;
    }

    /**
     * Records the hardware AEC request before start, so __GenAudioCapture on the new thread reads
     * it.
     */
    @Override
    public void start(AudioConfiguration audioConfiguration, boolean isUseHwAec) {
        Logger.i(TAG, "start hwAc:" + isUseHwAec);
        mOpenHwAec = isUseHwAec;
        start();
    }

    /**
     * A full stop and start is needed because the hardware AEC choice is fixed when the
     * AudioCapture is built; since __GenAudioCapture can force mOpenHwAec true, asking for false
     * in AEC or link live mode restarts yet ends true again.
     */
    @Override
    public void reStartAudio(boolean isUseHwAec) {
        Logger.i(TAG, "reStartAudio:" + isUseHwAec);

        if (hasOpenHwAec() == isUseHwAec) {
            Logger.w(TAG, "no need to reStartAudio current: "+ isUseHwAec);
            return;
        }
        mOpenHwAec = isUseHwAec;
        stop();
        start();
    }

    private boolean mOpenHwAec = false;

    @Override
    public boolean hasOpenHwAec(){
        return mOpenHwAec;
    }

    /**
     * Runs on the capture thread at start and on each mode switch, building for the current
     * mCaptureMode; the effective value is mOpenHwAec && (experiment "1" || mIsABOpenHwAec), e.g.
     * true, "0", flag false gives false. The device manager is opened with that same value.
     */
    private void __GenAudioCapture(){
        // hardware AEC is forced on when AEC or link live mode is enabled
        if(AudioEngineSession.shareInstance().getOpenAEC() || AudioEngineSession.shareInstance().getLinkLiveMode()){
            mOpenHwAec = true;
            Logger.i(TAG,"open aec or link live mode");
        }

        boolean isOpenAec = mOpenHwAec;
        String openEng = AudioEngineSession.shareInstance().getExperimentKeyValue("audio_engine_knock_open_hw_exp","0");
        Logger.i(TAG,"audio_engine_knock_open_hw_exp:" + openEng);
        if(mOpenHwAec && openEng.equals("1")){
            Logger.i(TAG,"audio_engine_knock_open_hw_exp: true");
            isOpenAec = true ;
        }else if(mOpenHwAec && !mIsABOpenHwAec){
            isOpenAec = false;
        }

        Logger.i(TAG,"mCaptureMode : " + mCaptureMode + ",openHwAec:"+isOpenAec);
        if (isOpenAec) {
            AudioEngineSession.shareInstance().openDeviceMgr(true,true);
        }else{
            AudioEngineSession.shareInstance().openDeviceMgr(false,false);
        }

        // Callers stop and release any previous audioCapture first, since the field is overwritten
        // here.
        audioCapture = AudioCapture.createAudioCapture(mCaptureMode, new AudioCapture.AudioCaptureConfig(mAudioConfiguration.getFrequency(), mAudioConfiguration.getChannelCount(), mAudioConfiguration.getAudioChannel(), isOpenAec));
    }

    /** Sets up mAecProcess for the current configuration and headset state and hands it to the session. */
    private void initAecProcess() {
        mAecProcess.init(mAudioConfiguration.getFrequency(),mAudioConfiguration.getChannelCount(),AudioEngineSession.shareInstance().getLinkLiveMode(),headsetPlugged_ || bloothConnected_);
        AudioEngineSession.shareInstance().setAecProcess(mAecProcess);
    }

    // 启动后开启线程
    @Override
    public void start() {
        totalSendMuteAudioFrameCount = 0L;
        //耳机初始化
        headsetBluetoothInit(AudioEngineSession.shareInstance().getEngineContext());
        // Follows headsetBluetoothInit so the AEC is set up with current headset flags.
        initAecProcess();

        // A new mixer on every start, since stop releases the previous one.
        mAudioMixer = new AEAudioMixer(mAudioConfiguration.getFrequency(),mAudioConfiguration.getChannelCount());
        synchronized (mSync) {
            // Flags are set and a thread created only when no capture thread is recorded.
            if(innerThread == null){
                mIsCapturing = true;
                mStopCapture = false;
                innerThread = ThreadPoolDelegate.Holder.INSTANCE.newNamedThread(SubThreadBiz.AudioEngine, threadRunnable);
                Logger.i(TAG, "thread pool");
            }
            mSync.notifyAll();

        }
        Log.i(TAG, "start");
    }

    @Override
    public void flush() {
    }

    /**
     * Removes every pending callback on the handler and nulls the receiver, so the next
     * headsetBluetoothInit registers again instead of returning early.
     */
    private void releaseHeadsetBluethoothResource(){
        Logger.i(TAG,"release releaseHeadsetBluethoothResource");
        pddHandler_.handler.removeCallbacksAndMessages(null);
        if(audioDeviceEventReceiver_ != null && AudioEngineSession.shareInstance().getEngineContext() != null){
            audioDeviceEventReceiver_.release(AudioEngineSession.shareInstance().getEngineContext());
        }
        headsetPlugged_ = false;
        bloothConnected_ = false;
        audioDeviceEventReceiver_ = null;
        Logger.i(TAG,"releaseHeadsetBluethoothResource finished");
    }

    /**
     * Drops the thread reference without waiting and nulls the mixer; stop calls releaseMixer
     * without a null check, so stop must come before release.
     */
    @Override
    public void release() {
        AudioEngineSession.shareInstance().setAeCapturingSceneForce(0);
        innerThread = null;
        if (mAudioMixer != null) {
            mAudioMixer.releaseMixer();
            mAudioMixer = null;
        }
        Logger.i(TAG, "release audio recorder");
        Log.i(TAG, "release");
    }

    private boolean mMute;

    @Override
    public boolean isMute() {
        return mMute;
    }

    @Override
    public void setMute(boolean isMute) {
        Logger.i(TAG, "set mute:" + isMute);
        mMute = isMute;
    }

    // 停止
    @Override
    public void stop() {
        Logger.i(TAG, "stop");
        // A second stop returns here; mSync.wait releases the lock so the capture loop's mode
        // check and the runnable's final notifyAll block can run.
        synchronized (mSync) {
            if (!mIsCapturing) {
                return;
            }
            try {
                mIsCapturing = false;
                long timeStart = SystemClock.elapsedRealtime();
                if (innerThread != null) {
                    mSync.wait();
                    innerThread = null;
                }
                long timeEnd = SystemClock.elapsedRealtime();
                Logger.i(TAG, "stop cost: " + (timeEnd - timeStart));
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
        }

        // Runs after the wait; the session's AEC reference is cleared before the processor's
        // resources are released.
        releaseHeadsetBluethoothResource();
        AudioEngineSession.shareInstance().setAecProcess(null);

        mAecProcess.releaseRes();

        mAudioMixer.releaseMixer();
    }

    /**
     * Each device callback passes only its own state to headsetIn, unlike initAecProcess, which
     * combines wired and Bluetooth.
     */
    @Override
    public void onWiredHeadsetEvent(boolean isplugged) {
        Logger.w(TAG,"wired head set " + (isplugged ? "pluged" : "removed"));
        headsetPlugged_ = isplugged;
        if(mAecProcess != null)
            mAecProcess.headsetIn(AudioEngineSession.shareInstance().getLinkLiveMode(),headsetPlugged_);
    }

    @Override
    public void onBluetoothEvent(boolean isplugged) {
        Logger.w(TAG,"blooth device " + (isplugged ? "connected" : "disconnected"));
        bloothConnected_ = isplugged;
        if(mAecProcess != null)
            mAecProcess.headsetIn(AudioEngineSession.shareInstance().getLinkLiveMode(),bloothConnected_);
    }

    /**
     * for accessing audio output/input
     */
    private AudioCapture audioCapture;
    /**
     * Requested mode, guarded by mSync; the loop compares it with audioCapture's actual mode.
     */
    private AudioCapture.CaptureMode mCaptureMode = AudioCapture.CaptureMode.SYSTEM_AUDIO_CAPTURE;
    private AEAudioMixer mAudioMixer;
    /**
     * Non-null while a capture thread exists; start checks it, and the runnable and stop clear it.
     */
    private Thread innerThread = null;//录音线程，其内部完全封装，外部直接创建线程，调用Stop时，停止并退出线程。
    public volatile boolean mStopCapture = false; // 停止标志
    private byte[] mixedAudio = new byte[4192];
    private byte[] mixedOtherAudio = new byte[4192];
    /**
     * Handler given to the device event receiver.
     */
    private ThreadHandler pddHandler_ = HandlerBuilder.getCreator().getHandler(ThreadBiz.AVSDK);
    private AudioDeviceEventReceiver audioDeviceEventReceiver_ = null;

    private Runnable threadRunnable = new Runnable() {
        @Override
        public void run() {
            // All use of audioCapture happens on this thread; the outer finally releases it even
            // when stop came first and the loop never ran.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            __ResetMuteData();
            __GenAudioCapture();
            Log.d(TAG, "run()");
            if (audioCapture.startCapture()) {
                AudioEngineSession.shareInstance().deviceError(0);
                try {
                    if (mIsCapturing) {
                        // create byte buffer big enough for one frame
                        final int frameSize = sizesPerAACFrame;
                        byte[] audioData = new byte[frameSize];
                        byte[] newData = new byte[sizesPerAACFrame];
                        try {
                            while (mIsCapturing == true) {  // capture loop
                                synchronized (mSync) {
                                    // A failed switch ends the loop, and the finally blocks stop
                                    // and release whatever audioCapture now refers to.
                                    if(mCaptureMode != audioCapture.getCaptureMode()){
                                        boolean result = changeCaptureMode();
                                        if(!result){
                                            Logger.e(TAG, "change capture mode failed, capture mode = " + mCaptureMode);
                                            break;
                                        }
                                    }
                                }
                                // Zeroed before each read so a failed read leaves silence, not the
                                // previous frame.
                                Arrays.fill(audioData, (byte) 0);
                                Arrays.fill(newData, (byte) 0);
                                int readBytes = audioCapture.read(audioData, 0, frameSize);
                                if (readBytes > 0) {
                                   boolean isMuteAudoData = audioCapture.getCaptureMode() == AudioCapture.CaptureMode.MUTE_AUDIO_MORK_CAPTURE;
                                   processCaptureFrame(audioData,readBytes,newData,isMuteAudoData);
                                }else if(mAbSendSilentData){
                                    Logger.e(TAG,"audio capture error readBytes len:" + readBytes);
                                    processCaptureFrame(audioData,sizesPerAACFrame,newData,true);
                                    Thread.sleep(50);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.e(TAG, "audio process error: " + ex.getMessage());
                            ex.printStackTrace();
                        } finally {
                            Logger.e(TAG, "stopCapture");
                            audioCapture.stopCapture();
                        }
                    }

                } finally {
                    Logger.i(TAG, "release");
                    audioCapture.release();
                }
            } else {
                AudioEngineSession.shareInstance().deviceError(-1);
                Logger.e(TAG, "failed to initialize AudioRecord");
            }
            // Wakes a stop() blocked in wait and clears innerThread so a later start creates a new
            // thread; reached after both a normal loop exit and a failed startCapture.
            synchronized (mSync) {
                Log.d(TAG,"AudioThread stop");
                mSync.notifyAll();
                innerThread = null;
            }
        }
    };

    /**
     * A gap of this many seconds or more is not padded.
     */
    private static final float MAX_LOST_MUTE_AUDIO_SEC = 10.0f;
    /**
     * Mute timing state reset by __ResetMuteData; times are microseconds, the counter is bytes.
     */
    private long totalSendMuteAudioFrameCount = 0;
    private long startSendMuteAudioTime = 0L;
    private long finishSendMuteAudioTime = 0L;
    private long firstMuteAudioTime = 0L;
    /**
     * True makes mute timestamps follow the real clock; false synthesizes them from the first
     * timestamp plus bytes sent.
     */
    private boolean mAbNewMuteCaptureData =  FlowControlShell.getInstance().isFlowControl("ab_audio_engine_new_mute_capture_data_6400", true);
    //模拟静音包是否修复闸口切换后回声消除和静音音频数据问题
    private boolean mAbFixSwitchCaptureAec =  FlowControlShell.getInstance().isFlowControl("ab_audio_engine_fix_aec_6410", true);
    private void __ResetMuteData(){
        startSendMuteAudioTime = 0L;
        finishSendMuteAudioTime = 0L;
        totalSendMuteAudioFrameCount = 0L;
        firstMuteAudioTime = 0L;
    }


    /**
     * Called from the loop while holding mSync; the branch depends on the mode being left. Leaving
     * system mode starts the mute clock and rebuilds AEC and capture in mute mode; leaving mute
     * mode pads uncovered time with silence and rebuilds. Returns false when the new capture fails
     * to start.
     */
    private boolean changeCaptureMode() {
        boolean res = true;
        if(audioCapture.getCaptureMode() == AudioCapture.CaptureMode.SYSTEM_AUDIO_CAPTURE){
            __ResetMuteData();
            // Start of the mute period; the fill-up on leaving mute measures from here.
            startSendMuteAudioTime = SystemClock.elapsedRealtimeNanos() / 1000L;
            Logger.i(TAG,"audio mute capture start time = " + startSendMuteAudioTime);
            audioCapture.stopCapture();
            audioCapture.release();
            AudioEngineSession.shareInstance().farCacheDataFlus();
            // A fresh AudioAECProcess is made and initialised here, as in start.
            mAecProcess = null;
            mAecProcess = new AudioAECProcess();
            initAecProcess();
            __GenAudioCapture();
            if(!audioCapture.startCapture()){
                res = false;
                __ResetMuteData();
            }
        }else{
            audioCapture.stopCapture();
            audioCapture.release();
            // With the fix flag off, the system capture is rebuilt before padding, so padding is
            // timed under it; with it on, padding runs while audioCapture still refers to the
            // released mute instance.
            if(!mAbFixSwitchCaptureAec){
                AudioEngineSession.shareInstance().farCacheDataFlus();
                mAecProcess = null;
                mAecProcess = new AudioAECProcess();
                initAecProcess();
                __GenAudioCapture();
                if(!audioCapture.startCapture()){
                    __ResetMuteData();
                    return false;
                }
            }
            finishSendMuteAudioTime = SystemClock.elapsedRealtimeNanos() / 1000L;
            Logger.i(TAG,"audio mute capture finish time = " + finishSendMuteAudioTime);
            // E.g. 3.0 s elapsed minus 2.5 s sent leaves 0.5 s, which at 48000 Hz takes 24 frames
            // of about 0.0213 s, since the loop continues while any time remains.
            float totalTime = (finishSendMuteAudioTime - startSendMuteAudioTime) / 1e6f;
            float fillupTime = totalTime -  getTotalSendMuteTime();
            final int frameSize = sizesPerAACFrame;
            byte[] audioData = new byte[frameSize];
            byte[] newData = new byte[sizesPerAACFrame];
            // Silent frames pass through processCaptureFrame as mute data, reaching the same
            // destinations as captured audio.
            while(fillupTime > 0 && fillupTime < MAX_LOST_MUTE_AUDIO_SEC){
                Logger.i(TAG,"need to fill up sizes fillupTime = " + fillupTime );
                processCaptureFrame(audioData,sizesPerAACFrame,newData,true);
                // Each pass subtracts the duration of one 1024-sample frame in seconds; at 44100
                // Hz that is 1024 / 44100, about 0.0232 s.
                fillupTime -= (float) SAMPLES_PER_FRAME / mAudioConfiguration.getFrequency();
            }
            if(mAbFixSwitchCaptureAec){
                mAecProcess = null;
                mAecProcess = new AudioAECProcess();
                initAecProcess();
                __GenAudioCapture();
                if(!audioCapture.startCapture()){
                    __ResetMuteData();
                    return false;
                }
                // Under the fix flag, far-end data is flushed and the AEC reset only after the new
                // capture has started.
                AudioEngineSession.shareInstance().farCacheDataFlus();
                mAecProcess.resetAecProcess();
            }
        }
        return res;
    }


    /**
     * Duration in seconds of the mute audio sent so far
     */
    private float getTotalSendMuteTime(){
        // Bytes over bytes per second of 16-bit PCM, e.g. 176400 bytes at 44100 Hz stereo is 1.0
        // s.
        return (totalSendMuteAudioFrameCount + 0.0f) / (mAudioConfiguration.getFrequency() * mAudioConfiguration.getChannelCount() * 2);
    }

    /**
     * False only in mute mode with a recorded start time, when real elapsed time exceeds mute
     * audio sent by more than 10 s; mute mode entered at thread start leaves the start time 0, so
     * it passes.
     */
    private boolean checkSendMuteAudioTime(){
        float totalTime = 0.0f;
        boolean res = true;
        if(audioCapture.getCaptureMode() == AudioCapture.CaptureMode.MUTE_AUDIO_MORK_CAPTURE && startSendMuteAudioTime != 0L){
            totalTime = (SystemClock.elapsedRealtimeNanos() / 1000L - startSendMuteAudioTime) / 1e6f;
            if(totalTime - getTotalSendMuteTime() > MAX_LOST_MUTE_AUDIO_SEC){
                Logger.e(TAG,"send mute audio time is not enough, so pls disconnect the push " );
                res = false;
            }
        }
        return res;
    }

    /**
     * Snapshots current wired and Bluetooth state, then registers for change events on
     * pddHandler_.
     */
    private void headsetBluetoothInit(Context context) {
        Logger.i(TAG,"headsetBluetoothInit");
        if(context == null )
            return;
        if(audioDeviceEventReceiver_ != null)
            return;
        headsetPlugged_ = isWiredHeadsetPluged(context);
        bloothConnected_ = isBluetoothAvailable();
        audioDeviceEventReceiver_ = new AudioDeviceEventReceiver(this);
        audioDeviceEventReceiver_.init(context, pddHandler_);
        Logger.i(TAG,"init finished,headset:" + (headsetPlugged_ ? "pluged" : "removed") + ",blooth:" + (bloothConnected_ ? "connected" : "disconnected"));
    }

    /**
     * A missing or disabled adapter returns false.
     */
    @RequiresPermission("android.permission.BLUETOOTH_CONNECT")
    public static boolean isBluetoothAvailable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Logger.e(TAG, "device do not support bluetooth");
            return false;
        }
        if (!SensitiveApi.isEnabled(bluetoothAdapter)) {
            return false;
        }
        // Only STATE_CONNECTED counts as available.
        int state = SensitiveApi.getProfileConnectionState(bluetoothAdapter, BluetoothProfile.HEADSET);
        return BluetoothAdapter.STATE_CONNECTED == state;
    }

    /**
     * Combines isWiredHeadsetOn with, on Android M and later, a scan of all devices for
     * TYPE_WIRED_HEADSET; either reporting one gives true, and a failing scan leaves only the
     * legacy result.
     */
    public static boolean isWiredHeadsetPluged(Context context){
        if(context == null )
            return false;
        AudioManager audioManager = (AudioManager) SensitiveApi.getSystemService(context, Context.AUDIO_SERVICE);
        if(audioManager == null)
            return false;

        boolean oldApi = audioManager.isWiredHeadsetOn();
        if(oldApi) {
            Logger.i(TAG,"has wired headset on old api");
        }
        boolean newApi = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        Logger.i(TAG,"has wired headset on AudioDeviceInfo");
                        newApi = true;
                    }
                }
            } catch (Throwable t) {
                Logger.e(TAG, "occur exception:" + Log.getStackTraceString(t));
            }
        }

        return oldApi || newApi;
    }
}
