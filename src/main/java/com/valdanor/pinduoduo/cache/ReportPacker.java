/*
 * Packs a batch of serialized log entries into one gzip-compressed LogBatch payload for upload.
 * getInstance hands out one shared packer. Its public headers and metadata maps are filled by
 * callers and read on every buildCompressedPayload call. That call parses each buffer as a
 * LogEntry and adds the parsed entries to a batch. It copies headers into the batch's string
 * fields, and non-null metadata plus the report strategy into its extra fields, then serializes
 * and gzips the result. Any failure along the way yields null instead of an exception.
 */
package com.valdanor.pinduoduo.cache;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapFieldLite;
import com.valdanor.pinduoduo.xlog.proto.LogBatch;
import com.valdanor.pinduoduo.xlog.proto.LogEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

/*
 * 管理用来上报的数据包
 * 组合并压缩数据包
 * */
public class ReportPacker {

  public ReportPacker() {
  }

  /**
   * Whatever callers put here is copied into the string fields of every batch built afterwards.
   */
  public final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
  private final ConcurrentHashMap<String ,  String> pair = new ConcurrentHashMap<>();
  private final ConcurrentHashMap<String ,  Object> match = new ConcurrentHashMap<>();
  /**
   * Copied into each batch's extra fields after entries with a null key or value are dropped.
   */
  public final ConcurrentHashMap<String, String> metadata = new ConcurrentHashMap<>();

  /**
   * INSTANCE is created when this holder class is first initialized, which the first getInstance
   * call triggers.
   */
  public static class InstanceHolder {
    public static final ReportPacker INSTANCE = new ReportPacker();
  }

  public static ReportPacker instance = null;


  public static ReportPacker getInstance() {
    if (instance == null) {
      instance = InstanceHolder.INSTANCE;
    }
    return instance;
  }

  /**
   * Each buffer's whole backing array is parsed, regardless of position and limit, so a buffer
   * must wrap exactly one encoded entry. A buffer that fails to parse is skipped and the rest
   * still go in.
   */
  public byte[] buildCompressedPayload(String tag, ByteBuffer[] buffers, long timestampMillis, String reportStrategy) {
    byte[] payload = null;
    if (buffers == null || buffers.length == 0) {
      return null;
    }
    try {
      // The items go in through the builder; the maps are set on the built message, whose map
      // fields are public. Nothing reads the serialized size before toByteArray, so the memoized
      // size covers every field.
      LogBatch.Builder builder = new LogBatch.Builder();
      int itemCount = 0;

      ArrayList keys = new ArrayList();
      for (ByteBuffer buf : buffers) {
        try {
          // array() throws for a buffer with no accessible backing array; that is not an
          // InvalidProtocolBufferException, so it reaches the outer catch and the whole call
          // returns null.
          byte[] bytes = buf.array();
          LogEntry data = LogEntry.DEFAULT_INSTANCE.getParserForType().parseFrom(bytes);
          // Example: an entry named "net" without a logId gives the key "net##empty".
          String logKey = data.name + "##" +
                  (data.extraStringFields.containsKey("logId") ? data.extraStringFields.get("logId") : "empty");
          keys.add(logKey);
          builder.addItem(data);
          itemCount++;
        } catch (InvalidProtocolBufferException e) {
          Arrays.toString(buf.array());
        }
      }
      // Reached when every buffer failed to parse, so an empty batch is not compressed.
      if (itemCount == 0) {
        return null;
      }

      LogBatch message = builder.build();
      MapFieldLite<String, String> stringFields = message.stringFields.mutableCopy();
      stringFields.putAll(headers);
      message.stringFields = stringFields;

      MapFieldLite<String, String> extraFields = message.extraFields.mutableCopy();
      extraFields.putAll(filterNullEntries(metadata));
      // Put after the metadata, so a non-null strategy replaces any "reportStrategy" key that came
      // from metadata.
      if (reportStrategy != null) {
        extraFields.put("reportStrategy", reportStrategy);
      }
      message.extraFields = extraFields;

      byte[] serialized = message.toByteArray();

      GZIPOutputStream gzip = null;
      try {
        ByteArrayOutputStream localBaos = new ByteArrayOutputStream();
        gzip = new GZIPOutputStream(localBaos);
        gzip.write(serialized);
        // finish writes the gzip trailer before the bytes are taken; if an IOException comes
        // first, payload stays null and null is returned.
        gzip.finish();
        payload = localBaos.toByteArray();
      } catch (IOException e) {
        String stacks = Log.getStackTraceString(e);
      } finally {
        try {
          if (gzip != null) {
            gzip.close();
          }
        } catch (IOException closeError) {
          String errStack = Log.getStackTraceString(closeError);
        }
      }

    } catch (Throwable t) {
      String stack = Log.getStackTraceString(t);
      return null;
    }
    return payload;
  }

  /**
   * Copies into a new HashMap, leaving the input untouched and keeping only entries whose key and
   * value are both non-null.
   */
  public final <K, V> Map<K, V> filterNullEntries(Map<K, V> input) {
    Map<K, V> filtered = new HashMap<>();
    for (Map.Entry<K, V> entry : input.entrySet()) {
      if (entry.getKey() != null && entry.getValue() != null) {
        filtered.put(entry.getKey(), entry.getValue());
      } else {
        String sb = new StringBuilder("removeNullValuePair, (").append(entry.getKey()).append(",").append(entry.getValue()).append(")").toString();
      }
    }
    return filtered;
  }
}
