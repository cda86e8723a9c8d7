/*
 * Part-level state of an upload: a set of part numbers, the part count, a sign id, host, file
 * size, modification time and sign time, each starting empty, false or zero.
 */
package com.valdanor.pinduoduo.upload.entity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 上传分片信息
 **/
public class UploadPartState {
    public boolean isParallel = false;
    /**
     * A copy-on-write set, so threads can add part numbers while another thread iterates, and a
     * part number added twice is kept once.
     */
    public Set<Integer> partSet = new CopyOnWriteArraySet<>();
    public int partNum = 0;
    public String signId = "";
    public String uploadHost = "";
    public long fileSize = 0;
    public long lastModified = 0;
    public long signTime = 0;

    public UploadPartState() {
    }

    @Override
    public String toString() {
        // One line of semicolon-separated key:value pairs; a fresh instance begins
        // "isParallel:false;partSet:[];partNum:0;signId:;".
        return "isParallel:" + isParallel +
                ";partSet:" + partSet.toString() +
                ";partNum:" + partNum +
                ";signId:" + signId +
                ";uploadHost:" + uploadHost +
                ";fileSize:" + fileSize +
                ";lastModified:" + lastModified +
                ";signTime:" + signTime;

    }
}
