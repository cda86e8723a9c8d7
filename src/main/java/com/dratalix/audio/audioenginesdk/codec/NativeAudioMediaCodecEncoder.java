/*
 * Wraps an Android MediaCodec AAC encoder. initEncode configures and starts the codec and creates
 * a drain thread, and encode copies each PCM frame into a free input buffer. The drain loop pulls
 * encoded output and hands a copy of it to the registered callback. The codec, the running flag
 * and the buffer arrays are shared between the caller's thread and the drain thread. The callback
 * must be registered before output arrives, since the drain loop calls it without a null check.
 */
package com.dratalix.audio.audioenginesdk.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.dratalix.audio.audioenginesdk.base.ThreadUtils;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @description NativeEncoder 调用mediaCodec 接口编码aac
 */

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class NativeAudioMediaCodecEncoder implements IAEAudioEncoder {
    private static final String TAG = "audio_engine_NativeEncoder";
    private static final int TIMEOUT_USEC = 100000; // 100 毫秒
    /**
     * Used only when queuing end-of-stream, in microseconds as MediaCodec expects.
     */
    private static final int SIGNAL_IN_BUFFER_TIMEOUT_USEC = 5000000; // 5000毫秒
    /**
     * Milliseconds passed to joinUninterruptibly as the limit on waiting for the drain thread in
     * release.
     */
    private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000;
    private static final String MIME_TYPE = "audio/mp4a-latm";  // AAC

    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private EncodedAudioCallback encodedAudioCallback;
    /**
     * These are volatile because the drain thread reads them while the caller's thread sets and
     * clears them in initEncode, release and signalEndOfStream.
     */
    private volatile MediaCodec mediaCodec;
    private volatile boolean running = false;
    private Thread innerThread = null;

    /**
     * Body of the drain thread: it caches the output buffer array once, then calls drainEncoder
     * until running turns false. That happens through release(false), a failed end-of-stream
     * signal, or the end-of-stream flag on an output buffer.
     */
    private Runnable threadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaCodec != null) {
                outputBuffers = mediaCodec.getOutputBuffers();
            }
            Logger.i(TAG, "drain begin");
            while (running) {
                drainEncoder();
            }
        }
    };

    /**
     * Each call waits up to TIMEOUT_USEC for one output event, so an idle iteration ends after
     * about 100 ms and running is checked again. Exceptions are logged and swallowed so the loop
     * keeps going.
     */
    private void drainEncoder() {
        try {
            MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
            int outIndex = mediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);

            if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { // buffers变化
                outputBuffers = mediaCodec.getOutputBuffers();
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // 输出format变化
                Logger.i(TAG, "this callback:" + encodedAudioCallback + ",codec:" + mediaCodec);
                encodedAudioCallback.onEncodedReady(mediaCodec.getOutputFormat());
            } else if (outIndex >= 0) {
                ByteBuffer encodedData = outputBuffers[outIndex];
                // End-of-stream clears running, but this last buffer is still delivered and
                // released before the loop exits.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    running = false;
                }
                onAudioFrameEncoded(encodedData, mBufferInfo);
                // The buffer is handed back to the codec only after it has been copied, so the
                // codec can reuse it.
                mediaCodec.releaseOutputBuffer(outIndex, false);
            }
        } catch (Exception e) {
            Logger.i(TAG, "drainEncoder failed: " + e + ",message:" + e.getMessage());
        }
    }

    /**
     * Copies the codec buffer into a new heap buffer of the same capacity, then narrows both
     * buffers to offset through offset+size. The callback thus gets data it owns after the codec
     * buffer is released. With offset 0 and size 371 in a 4096-byte buffer, buff has capacity
     * 4096, position 0 and limit 371. The frame gets the capacity, not the size, and the
     * presentation time goes in both time arguments.
     */
    private void onAudioFrameEncoded(ByteBuffer encodedData, MediaCodec.BufferInfo metaData) {
        // rewind sets position 0 but keeps the codec's limit, so put copies bytes 0 up to that
        // limit.
        encodedData.rewind();
        ByteBuffer buff = ByteBuffer.allocate(encodedData.capacity());
        buff.put(encodedData);
        encodedData.position(metaData.offset);
        encodedData.limit(metaData.offset + metaData.size);
        buff.position(metaData.offset);
        buff.limit(metaData.offset + metaData.size);
        MediaCodec.BufferInfo outMetaData = new MediaCodec.BufferInfo();
        outMetaData.set(metaData.offset, metaData.size, metaData.presentationTimeUs, metaData.flags);
        EncodedAudioFrame encodedAudioFrame = new EncodedAudioFrame(buff, buff.capacity(),
                metaData.presentationTimeUs, metaData.presentationTimeUs,
                TronAudioCodec.AudioCodecType.MEDIA_CODEC_AAC, outMetaData);
        encodedAudioCallback.onEncodedAudioFrame(encodedAudioFrame);
    }

    /**
     * The codec is stopped before release, and clearing the field makes a second call do nothing.
     */
    private void releaseMediaCodec() {
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    /**
     * Queues an empty input buffer flagged end-of-stream so the codec flushes its remaining output
     * and the drain loop sees the flag. If no input buffer frees up within 5 s, or the codec
     * throws IllegalStateException, running is cleared instead.
     */
    private void signalEndOfStream() {
        try {
            int index = mediaCodec.dequeueInputBuffer(SIGNAL_IN_BUFFER_TIMEOUT_USEC);
            if (index < 0) {
                Logger.i(TAG, "can not get in put buffer dequeueInputBuffer = " + index);
                running = false;
            }
            mediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } catch (IllegalStateException e) {
            Logger.i(TAG, "signalEndOfStream:" + e);
            running = false;
        }
    }

    @Override
    public int encode(AudioFrame audioFrame) {
        // Returns -1 when no input buffer frees up within 100 ms, and the frame is then not
        // queued. Returns 0 once the frame is queued, and also when IllegalStateException is
        // thrown, which is only logged.
        try {
            int index = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (index >= 0) {
                inputBuffers = mediaCodec.getInputBuffers();
                ByteBuffer buffer1 = inputBuffers[index];
                buffer1.rewind();
                buffer1.put(audioFrame.getData());
                // The queued size is the source buffer's capacity, not its remaining bytes, and
                // the frame timestamp becomes the presentation time in microseconds.
                mediaCodec.queueInputBuffer(index, 0, audioFrame.getData().capacity(), audioFrame.getTimeStamp(), 0);
            } else {
                return -1;
            }
        } catch (IllegalStateException e) {
            Logger.i(TAG, "encode frame error:" + e + ", message:" + e.getMessage());
        }
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public long getPTSUs() {
        return SystemClock.elapsedRealtimeNanos() / 1000L;
    }

    @Override
    public int initEncode(AudioEncodeConfig audioEncodeConfig) {
        Logger.i(TAG, "init encoder");
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE,
                audioEncodeConfig.getAudioSampleRate(), audioEncodeConfig.getChannelCount());
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, audioEncodeConfig.getAudioChannel());
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioEncodeConfig.getAudioBitRate());
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 64);

        try {
            mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            // running is set before the drain thread is created, because a false value ends the
            // drain loop at its first check.
            running = true;
            innerThread = ThreadPoolDelegate.Holder.INSTANCE.newNamedThread(SubThreadBiz.AudioEngine, threadRunnable);
            Logger.i(TAG, "thread pool");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.i(TAG, "initEncode error = " + e);
            return -1;
        }
        return 0;
    }

    @Override
    public void registerEncodedAudioFrameCallback(EncodedAudioCallback callback) {
        Logger.i(TAG, "registerEncodedAudioFrameCallback :" + callback);
        encodedAudioCallback = callback;
        Logger.i(TAG, "registerEncodedAudioFrameCallback  this:" + encodedAudioCallback);

    }

    /**
     * When wait is true, end-of-stream is queued and the drain thread is joined for up to 5 s.
     * Otherwise the loop is stopped directly. The codec is stopped and released only if a drain
     * thread exists.
     */
    @Override
    public void release(boolean wait) {
        Logger.i(TAG, "release wait:" + wait);
        if (wait) {
            signalEndOfStream();
        } else {
            running = false;
        }
        if (innerThread != null) {
            ThreadUtils.joinUninterruptibly(innerThread, MEDIA_CODEC_RELEASE_TIMEOUT_MS);
            releaseMediaCodec();
            innerThread = null;
        }
        Logger.i(TAG, "release end wait:" + wait);
    }
}
