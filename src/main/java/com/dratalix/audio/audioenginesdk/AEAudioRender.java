/*
 * Plays PCM through an AEAudioTrackPlayer that pulls each block by calling onAudioTrackData. The
 * data comes either from pushPCMData, which writes into a circular buffer that the callback reads,
 * or, once setUpDataCallback installs an IAEAudioRender, straight from that interface. In voip
 * mode starPlay creates a compressor that sees every pushed or pulled block, and stopPlay releases
 * it. When pushPCMData sees a new sample rate or channel count, it flushes the buffer and rebuilds
 * the track.
 */
package com.dratalix.audio.audioenginesdk;

import android.os.Build;
import androidx.annotation.RequiresApi;

import com.dratalix.audio.audioenginesdk.enginesession.AudioEngineSession;
import com.valdanor.core.log.Logger;

import app.shell.FlowControlShell;

import java.nio.ByteBuffer;

public class AEAudioRender implements IAudioTrackData {

    private final String TAG = "audio_engine_aer";
    private boolean mIsABOpenHwAec = FlowControlShell.getInstance().isFlowControl("ab_live_link_audio_engine_3a",false);
    private boolean mVoip;
    private AECircularBuffer mCircleBuffer;
    private boolean mCanRead = false;
    private final int mCacheThreshold = 0;
    private final int mLogInterval = 3;
    private int mCacheNum = 0;
    private int mReadNum = 0;
    private int mReadFailNum = 0;
    private int mReadSuccessNum = 0;
    private int mSampleRate;
    private int mChannel;
    private AEAudioTrackPlayer mTrackPlayer;
    private IAEAudioRender mAudioRenderInterface = null;
    private AEAudioCompressor mCompressor = null;

    private void logAudioStatus() {
        Logger.i(TAG, new StringBuilder("mCacheNum:")
                .append(mCacheNum).append(" mReadNum:").append(mReadNum)
                .append(" mReadFailNum:").append(mReadFailNum).append(" mReadSuccessNum:").append(mReadSuccessNum).append(" samplerate:").append(mSampleRate).append(" channel:").append(mChannel)
                .toString());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AEAudioRender(int samplerate, int channel, boolean voip) {
        // Capture scene 2 forces non-voip playback whatever the caller passed.
        if (AudioEngineSession.shareInstance().getAeCapScene() == 2) {
            Logger.i(TAG, "scene 2 is live");
            voip = false;
        }

        Logger.i(TAG, "AEAudioRender: " + samplerate + "," + channel + "," + voip);

        mSampleRate = samplerate;
        mChannel = channel;
        mVoip = voip;

        //circular buffer size
        mCircleBuffer = new AECircularBuffer(1920000);
        mTrackPlayer = new AEAudioTrackPlayer(mVoip);
        //init;
        mTrackPlayer.initPlay(mSampleRate, mChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AEAudioRender(int samplerate, int channel, boolean voip, int track_buffer) {
        if (AudioEngineSession.shareInstance().getAeCapScene() == 2) {
            Logger.i(TAG, "scene 2 is live");
            voip = false;
        }

        Logger.i(TAG, "AEAudioRender:track buffer: " + samplerate + "," + channel + "," + voip);
        mSampleRate = samplerate;
        mChannel = channel;
        mVoip = voip;

        //circular buffer size
        mCircleBuffer = new AECircularBuffer(1920000);
        mTrackPlayer = new AEAudioTrackPlayer(mVoip);
        //init;
        mTrackPlayer.initPlay(mSampleRate, mChannel, track_buffer);
    }

    public void starPlay() {
        //open compressor;
        if (mVoip && mCompressor == null) {
            mCompressor = new AEAudioCompressor(mSampleRate, mChannel);
            Logger.i(TAG, new StringBuilder("compressor sr:").append(mSampleRate).append(",ch:").append(mChannel).toString());
        }

        //start
        mTrackPlayer.startPlay(this);
    }

    public void stopPlay() {
        mTrackPlayer.stopPlay();
        mCacheNum = 0;


        if (null != mCompressor) {
            mCompressor.release();
            mCompressor = null;
        }
    }

    //should resetTrack
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void resetAudioTrack() {
        // Stops the current track, drops buffered PCM and resets the push counter before the
        // player is set up again with the current rate and channels.
        if (null != mTrackPlayer) {
            mTrackPlayer.stopPlay();
            mCircleBuffer.Flush();
            mCacheNum = 0;
        } else {
            mTrackPlayer = new AEAudioTrackPlayer(mVoip);
        }
        // The same player is set up again, so its old track is released.
        mTrackPlayer.initPlay(mSampleRate, mChannel);
        mTrackPlayer.startPlay(this);
    }

    @Override
    synchronized public int onAudioTrackData(ByteBuffer buffer) {
        // Synchronized with setUpDataCallback, so the interface cannot change during a callback.
        // Every 300th call logs the counters.
        mReadNum++;
        if (mReadNum % 300 == 0) {
            logAudioStatus();
        }

        // When an interface is installed, the circular buffer is not read. The interface's
        // returned length goes back to the player, and the compressor processes that many bytes of
        // the backing array.
        if (null != mAudioRenderInterface) {
            int dataLen = mAudioRenderInterface.onAudioRenderData(buffer);
            if (mCompressor != null) {
                mCompressor.processData(buffer.array(), dataLen);
            }
            return dataLen;
        }

        if (mCacheNum < 0) {
            byte[] backData = buffer.array();

            int temp_buffer_length = buffer.capacity();
            for (int i = 0; i < temp_buffer_length; i++) {
                backData[i] = 0;
            }
        } else {
            // When Read reports failure, the whole buffer is zero-filled so the track plays
            // silence instead of leftover bytes. Either way the full capacity is reported.
            if (!mCircleBuffer.Read(buffer.array(), buffer.capacity())) {
                mReadFailNum++;
                byte[] backData = buffer.array();

                int temp_buffer_length = buffer.capacity();
                for (int i = 0; i < temp_buffer_length; i++) {
                    backData[i] = 0;
                }
            } else {
                mReadSuccessNum++;
            }
        }

        return buffer.capacity();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int pushPCMData(byte[] data, int nLen, int samplerate, int channel) {
        // For example, pushing 48000 Hz stereo into a 44100 Hz stereo render updates both fields
        // first, so resetAudioTrack rebuilds at 48000 Hz and discards data buffered at 44100 Hz.
        if (samplerate != mSampleRate || channel != mChannel) {
            Logger.i(TAG, "resetAudioTrack:" + samplerate + "," + channel + "," + mSampleRate + "," + mChannel);
            mSampleRate = samplerate;
            mChannel = channel;
            resetAudioTrack();
        }
        mCacheNum++;

        // Pushed data reaches the compressor before it is buffered, and the result of the circular
        // buffer's Write is returned.
        if (null != mCompressor) {
            mCompressor.processData(data, nLen);
        }

        return mCircleBuffer.Write(data, nLen);
    }

    synchronized public void setUpDataCallback(IAEAudioRender audioRenderInterface) {
        mAudioRenderInterface = audioRenderInterface;
    }
}
