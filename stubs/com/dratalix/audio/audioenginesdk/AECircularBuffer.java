package com.dratalix.audio.audioenginesdk;

/**
 * Stand-in for the audio engine's native circular PCM buffer (its library can't be had here): a
 * fixed-size byte ring. A write takes what fits and returns that count; a read takes a whole block
 * or nothing.
 */
public class AECircularBuffer {
    private final byte[] data;
    private int readPos;
    private int used;

    public AECircularBuffer(int capacity) {
        data = new byte[capacity];
    }

    public synchronized int Write(byte[] src, int len) {
        int count = Math.min(len, data.length - used);
        int writePos = (readPos + used) % data.length;
        int first = Math.min(count, data.length - writePos);
        System.arraycopy(src, 0, data, writePos, first);
        System.arraycopy(src, first, data, 0, count - first);
        used += count;
        return count;
    }

    public synchronized boolean Read(byte[] dst, int len) {
        if (len > used) {
            return false;
        }
        int first = Math.min(len, data.length - readPos);
        System.arraycopy(data, readPos, dst, 0, first);
        System.arraycopy(data, 0, dst, first, len - first);
        readPos = (readPos + len) % data.length;
        used -= len;
        return true;
    }

    public synchronized void Flush() {
        readPos = 0;
        used = 0;
    }

    public synchronized int GetFreeSize() {
        return data.length - used;
    }

    public synchronized int GetUsedSize() {
        return used;
    }
}
