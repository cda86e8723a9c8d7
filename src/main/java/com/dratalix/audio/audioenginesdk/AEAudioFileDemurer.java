/*
 * Decodes the first audio track of a file to PCM with MediaExtractor and MediaCodec.
 * initWithFilePath must run first: it selects the track, records its sample rate, channel count
 * and duration, and starts the decoder. Each readData call then feeds at most one compressed
 * sample and drains at most one decoded buffer. seekToPosition repositions the extractor, flushes
 * the decoder and clears the end-of-stream flags. isFinish reports that the decoder signalled end
 * of stream, and releaseResource frees both objects. readData and seekToPosition are synchronized,
 * so a seek never interleaves with a read.
 */
package com.dratalix.audio.audioenginesdk;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.valdanor.core.log.Logger;

import java.io.File;
import java.nio.ByteBuffer;

public class AEAudioFileDemurer {

	private static String TAG ="AEAudioFileDemurerJNI";

	private boolean firstFrame_ = true;

	private File targetFile;
	private String filePath_;
	private int sampleRate_;
	private int channel_;
	private long durationMs_;
	private boolean isLoop_ = false;

	private MediaExtractor mMediaExtractor;
	private MediaCodec mMediaDecode;

	private String mime = "audio/mp4a-latm" ;
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers ;
	private MediaCodec.BufferInfo bufferInfo;

	private int totalSize = 0;
	private boolean inputSawEos = false;
	private boolean outputSawEos = false;


	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private MediaFormat createMediaFormat(){
		// Selects the first track whose MIME type contains "audio/" and returns null when none
		// does, which makes the getLong in initWithFilePath throw into its catch block.
		for (int i = 0; i < mMediaExtractor.getTrackCount(); i++) {
			MediaFormat format = mMediaExtractor.getTrackFormat(i);
			String tmpMime = format.getString(MediaFormat.KEY_MIME);
			if (tmpMime.contains("audio/")) {
				mMediaExtractor.selectTrack(i);
				sampleRate_ = format.getInteger("sample-rate");
				channel_ = format.getInteger("channel-count");
				return format;
			}
		}
		return null;
	}

	public int getChannel() {
		return channel_;
	}

	public long getFileDuration() {
		return durationMs_;
	}

	public int getSampleRate() {
		return sampleRate_;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public int initWithFilePath(String filePath){
		// Returns 0 on success. On any exception it returns -1 if a regular file exists at the
		// path and -2 otherwise.
		int filePathMatch = 0;
		targetFile = new File(filePath);
		mMediaExtractor = new MediaExtractor();


        Logger.i(TAG, "initWithFilePath: " + filePath);
		try {
			mMediaExtractor.setDataSource(targetFile.getAbsolutePath());
			MediaFormat mediaFormat = createMediaFormat();
			// MediaFormat's KEY_DURATION is expressed in microseconds.
			durationMs_ = mediaFormat.getLong(MediaFormat.KEY_DURATION);
			Logger.i(TAG, "initWithFilePath: duration " + durationMs_);
			String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

			Logger.i(TAG, "mime:" + mime);
			mMediaDecode = MediaCodec.createDecoderByType(mime);
			mMediaDecode.configure(mediaFormat, null, null, 0);
			mMediaDecode.start();
			inputBuffers = mMediaDecode.getInputBuffers();
			outputBuffers = mMediaDecode.getOutputBuffers();
			bufferInfo =  new MediaCodec.BufferInfo();
		} catch (Exception e) {
			Logger.i(TAG, "exception: " + e + filePath);
			File file = new File(filePath);
			if(file.exists() && file.isFile()){
				Logger.i(TAG, new StringBuilder("file len").append(file.length()).toString());
				filePathMatch=-1;
			}else {
				Logger.i(TAG, "files does not exit");
				filePathMatch=-2;
			}
			e.printStackTrace();
		}
		return filePathMatch;
	}

	public boolean isFinish(){
		return outputSawEos;
	}

	public void printSome(int index) {
		Log.i("AudioEngineTAG", "printSome" +  index);
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public synchronized byte[] readData() {
		//reset
		byte[] pcmData = new byte[0];
		long startTime = SystemClock.elapsedRealtime();

		//input
		if (!inputSawEos) {
			// Waits up to 5000 microseconds for a free input slot; if none is free, this call only
			// tries to drain output.
			int inputBufIndex = mMediaDecode.dequeueInputBuffer(5 * 1000);
			if (inputBufIndex >= 0) {
				ByteBuffer dstBuf = inputBuffers[inputBufIndex];
				int sampleSize = mMediaExtractor.readSampleData(dstBuf, 0);
				// In loop mode an empty read at the end of the file rewinds to the start and reads
				// again, so end of stream is queued only if nothing can be read even after the
				// rewind.
				if (isLoop_ && sampleSize <= 0) {
					//loop to seek pos
					mMediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
					sampleSize = mMediaExtractor.readSampleData(dstBuf, 0);
				}
				// Queues an empty buffer flagged as end of stream. inputSawEos then blocks further
				// input until seekToPosition clears it.
				if (sampleSize <= 0) {
					inputSawEos = true;
					mMediaDecode.queueInputBuffer(inputBufIndex, 0, 0,5 * 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				} else {
					long presentationTimeUs = mMediaExtractor.getSampleTime();
					mMediaDecode.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs,0);
					mMediaExtractor.advance();
				}
			}
		}

		//output
		final int outputBufferIndex = mMediaDecode.dequeueOutputBuffer(bufferInfo, 5 * 1000);
		if (outputBufferIndex >= 0) {
			// Codec-config buffers carry no PCM, so they are handed back to the codec and an empty
			// array is returned.
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				mMediaDecode.releaseOutputBuffer(outputBufferIndex, false);
				Logger.i(TAG, "readData: codec config0");
				return pcmData;
			}
			int size = bufferInfo.size;
			if(size > 0){
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				pcmData = new byte[size];
				outputBuffer.get(pcmData);
				outputBuffer.clear();
			}
			mMediaDecode.releaseOutputBuffer(outputBufferIndex, false);
			//设置截止标志
			if (inputSawEos && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				outputSawEos = true;
			}

			// The first empty decoded buffer returns an empty array and clears firstFrame_. Every
			// later empty one returns zeroed filler instead: 2048 bytes for mono, and 4096 bytes
			// for any other channel count.
			if (pcmData.length == 0) {
				if (!firstFrame_) {
					//fill empty. make processRate Equal.
					if (channel_ == 1) {
						pcmData = new byte[1024 * 2];
					} else {
						pcmData = new byte[1024 * 2 * 2];
					}
				} else {
					firstFrame_ = false;
				}
				Logger.i(TAG, "pcmData len is 0");
			}
		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			outputBuffers = mMediaDecode.getOutputBuffers();
			Logger.i(TAG, "INFO_OUTPUT_BUFFERS_CHANGED: " + outputBufferIndex);
		} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			Logger.i(TAG, "INFO_OUTPUT_FORMAT_CHANGED: " + outputBufferIndex);
			MediaFormat newFormat = mMediaDecode.getOutputFormat();
		} else {
			Logger.i(TAG, "outputBufferIndex is:" + outputBufferIndex);
		}

		long endTime = SystemClock.elapsedRealtime();
		return pcmData;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void releaseResource() {
		Logger.i(TAG, "releaseResource");
		// An exception is only printed. For example, if init failed before the decoder was
		// created, the null decoder throws here.
		try {
			mMediaDecode.stop();
			mMediaDecode.release();
			mMediaExtractor.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public synchronized void seekToPosition(long position) {
		Logger.i(TAG, "getFakeCurrentPosition position:" + position);
		// Seeks to a sync sample near the position, which MediaExtractor reads in microseconds.
		// The flush discards frames decoded before the seek, and clearing both flags lets readData
		// resume after an earlier end of stream.
		mMediaExtractor.seekTo(position, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		mMediaDecode.flush();
		inputSawEos = false;
		outputSawEos = false;
	}

	public void setLoop(boolean isLoop) {
		isLoop_ = isLoop;
	}

}
