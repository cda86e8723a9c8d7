/*
 * Holds cache metadata as a protobuf-lite message with four scalars (fields 1–4), four
 * string-keyed maps (fields 5–8) and a priority (field 9). The library drives it through
 * dynamicMethod, whose ordinal cases create instances and builders, freeze the maps, merge through
 * a visitor, parse from a CodedInputStream and lazily build a parser. writeTo and
 * getSerializedSize walk the same fields in the same order and skip zero or empty scalars, so the
 * computed size matches the bytes written. Every map starts as the library's shared empty map and
 * is swapped for a mutable copy before any put, whether during parsing or in the Builder.
 * DEFAULT_INSTANCE is frozen when the class loads and is the starting point for every builder.
 */
package com.valdanor.pinduoduo.cache.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.WireFormat;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

/**
 * 缓存元信息，包含 headers、labels 以及长整型与浮点数指标映射
 */
public final class CacheMeta extends
        GeneratedMessageLite<CacheMeta, CacheMeta.Builder> implements
        MessageLiteOrBuilder {
    /**
     * Field 1 as int32: zero counts as absent and is never written, so a zero type and a missing
     * one read back the same; negative values cost ten varint bytes.
     */
    public int type;
    public int level;
    /**
     * Field 3; it must stay non-null because writeTo, getSerializedSize and the merge case all
     * call name.isEmpty().
     */
    public String name;
    /**
     * Field 4 as int64; like the other scalars, zero is not written.
     */
    public long timestamp;

    /**
     * Field 5; the initial value is the library's shared empty map, so it must be replaced by
     * mutableCopy() before any put.
     */
    public MapFieldLite<
            String, String> headers = MapFieldLite.emptyMapField();

    /**
     * Codec for one field-5 pair, with a string key and a string value that both default to "";
     * writeTo, getSerializedSize and the parser all go through DEFAULT_ENTRY.
     */
    public static final class HeadersMapEntry {
        public static final MapEntryLite<
                String, String> DEFAULT_ENTRY =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    public MapFieldLite<
            String, String> labels = MapFieldLite.emptyMapField();

    /**
     * Same string-to-string codec as HeadersMapEntry, used for field 6.
     */
    public static final class LabelsMapEntry {
        public static final MapEntryLite<
                String, String> DEFAULT_ENTRY =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    public MapFieldLite<
            String, LongValues> longValues = MapFieldLite.emptyMapField();

    /**
     * Codec for field-7 pairs; the value is a nested LongValues message, and its default is the
     * frozen LongValues.DEFAULT_INSTANCE.
     */
    public static final class LongValuesMapEntry {
        public static final MapEntryLite<
                String, LongValues> DEFAULT_ENTRY =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        LongValues.DEFAULT_INSTANCE);
    }

    public MapFieldLite<
            String, FloatValues> floatValues = MapFieldLite.emptyMapField();

    /**
     * Codec for field-8 pairs with FloatValues message values that default to
     * FloatValues.DEFAULT_INSTANCE.
     */
    public static final class FloatValuesMapEntry {
        public static final MapEntryLite<
                String, FloatValues> DEFAULT_ENTRY =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        FloatValues.DEFAULT_INSTANCE);
    }

    /**
     * Field 9; it is declared after the maps and is also written and sized after them.
     */
    public int priority;

    /**
     * The explicit "" replaces Java's null default for String, which the isEmpty() checks
     * elsewhere would fail on.
     */
    public CacheMeta() {
        name = "";
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields go out in ascending number order, 1 through 9, which is the same order
        // getSerializedSize counts them in.
        if (type != 0) {
            output.writeInt32(1, type);
        }
        if (level != 0) {
            output.writeInt32(2, level);
        }
        if (!name.isEmpty()) {
            output.writeString(3, name);
        }
        if (timestamp != 0L) {
            output.writeInt64(4, timestamp);
        }
        // Each map pair becomes its own length-delimited record for the field, holding the key as
        // field 1 and the value as field 2; map iteration order sets the record order.
        for (
                Map.Entry<String, String> entry :
                headers.entrySet()) {
            HeadersMapEntry.DEFAULT_ENTRY.serializeTo(output, 5,
                    entry.getKey(), entry.getValue());
        }
        for (
                Map.Entry<String, String> entry :
                labels.entrySet()) {
            LabelsMapEntry.DEFAULT_ENTRY.serializeTo(output, 6,
                    entry.getKey(), entry.getValue());
        }
        for (
                Map.Entry<String, LongValues> entry :
                longValues.entrySet()) {
            LongValuesMapEntry.DEFAULT_ENTRY.serializeTo(output, 7,
                    entry.getKey(), entry.getValue());
        }
        for (
                Map.Entry<String, FloatValues> entry :
                floatValues.entrySet()) {
            FloatValuesMapEntry.DEFAULT_ENTRY.serializeTo(output, 8,
                    entry.getKey(), entry.getValue());
        }

        if (priority != 0) {
            output.writeInt32(9, priority);
        }
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize is -1 until the first computation, and afterwards the cached
        // total is returned as is, so it only holds while the message stays unchanged.
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (type != 0) {
            // Example: type 5 costs 1 tag byte plus 1 varint byte, so 2 bytes; type -1 costs 1
            // plus 10, so 11 bytes.
            size += CodedOutputStream.computeInt32Size(1, type);
        }
        if (level != 0) {
            size += CodedOutputStream.computeInt32Size(2, level);
        }
        if (!name.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, name);
        }
        if (timestamp != 0L) {
            size += CodedOutputStream.computeInt64Size(4, timestamp);
        }
        for (
                Map.Entry<String, String> entry :
                headers.entrySet()) {
            // Example: the header "a" → "b" costs 3 bytes for the key (tag, length, 1 byte) plus 3
            // for the value, and then 1 tag byte and 1 length byte around them, so 8 bytes.
            size +=
                    HeadersMapEntry.DEFAULT_ENTRY.computeMessageSize(5,
                            entry.getKey(), entry.getValue());
        }
        for (
                Map.Entry<String, String> entry :
                labels.entrySet()) {
            size +=
                    LabelsMapEntry.DEFAULT_ENTRY.computeMessageSize(6,
                            entry.getKey(), entry.getValue());
        }
        for (
                Map.Entry<String, LongValues> entry :
                longValues.entrySet()) {
            size +=
                    LongValuesMapEntry.DEFAULT_ENTRY.computeMessageSize(7,
                            entry.getKey(), entry.getValue());
        }
        for (
                Map.Entry<String, FloatValues> entry :
                floatValues.entrySet()) {
            size +=
                    FloatValuesMapEntry.DEFAULT_ENTRY.computeMessageSize(8,
                            entry.getKey(), entry.getValue());
        }

        if (priority != 0) {
            size += CodedOutputStream.computeInt32Size(9, priority);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // Cases are chosen by the MethodToInvoke ordinal, so their order in the source does not
        // matter; an ordinal with no case reaches the throw at the end.
        switch (method.ordinal()) {
            // 新建实例
            case 4: {
                return new CacheMeta();
            }
            // 返回默认实例
            case 0: {
                return DEFAULT_INSTANCE;
            }
            // 冻结所有 map 字段
            case 3: {
                // Only the maps need freezing; the scalars are plain fields. This case returns
                // null.
                headers.makeImmutable();
                labels.makeImmutable();
                longValues.makeImmutable();
                floatValues.makeImmutable();
                return null;
            }
            // 新建 Builder
            case 5: {
                // Passing null picks the marker constructor, which ignores its argument.
                return new Builder(null);
            }
            // 与另一个实例逐字段合并
            case 1: {
                Visitor visitor = (Visitor) arg0;
                CacheMeta other = (CacheMeta) arg1;
                // The visitor gets a presence flag for each side (non-zero, or non-empty for
                // name); under a merge, the other message's value replaces this one only when the
                // other has one.
                type = visitor.visitInt(type != 0, type,
                        other.type != 0, other.type);
                level = visitor.visitInt(level != 0, level,
                        other.level != 0, other.level);
                name = visitor.visitString(!name.isEmpty(), name,
                        !other.name.isEmpty(), other.name);
                timestamp = visitor.visitLong(timestamp != 0L, timestamp,
                        other.timestamp != 0L, other.timestamp);
                // Under a merge, the other map's entries are copied into this map, and a key
                // present in both takes the other's value.
                headers = visitor.visitMap(
                        headers, other.headers);
                labels = visitor.visitMap(
                        labels, other.labels);
                longValues = visitor.visitMap(
                        longValues, other.longValues);
                floatValues = visitor.visitMap(
                        floatValues, other.floatValues);
                priority = visitor.visitInt(priority != 0, priority,
                        other.priority != 0, other.priority);
                // Only the merge visitor also ORs in the other message's bits; the other visitors
                // leave bitField0_ as it is.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            // 从输入流解析，结束后返回默认实例
            case 2: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is the field number shifted left by 3, joined with the wire type.
                        // For example, 26 is field 3 with wire type 2 (length-delimited), and 72
                        // is field 9 with wire type 0 (varint).
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                type = input.readInt32();
                                break;
                            }
                            case 16: {
                                level = input.readInt32();
                                break;
                            }
                            case 26: {
                                // The read throws InvalidProtocolBufferException on bytes that are
                                // not valid UTF-8. A repeated scalar field keeps its last value.
                                String s = input.readStringRequireUtf8();
                                name = s;
                                break;
                            }
                            case 32: {
                                timestamp = input.readInt64();

                                break;
                            }
                            case 42: {
                                // The map may still be the shared empty map or a frozen one, so it
                                // is copied once before the first entry is added.
                                if (!headers.isMutable()) {
                                    headers =
                                            headers.mutableCopy();
                                }
                                // Reads one key/value record and puts it into the map; a later
                                // record with the same key replaces the earlier value.
                                HeadersMapEntry.DEFAULT_ENTRY.parseInto(headers,
                                        input, extensionRegistry);
                                break;
                            }
                            case 50: {
                                if (!labels.isMutable()) {
                                    labels =
                                            labels.mutableCopy();
                                }
                                LabelsMapEntry.DEFAULT_ENTRY.parseInto(labels,
                                        input, extensionRegistry);
                                break;
                            }
                            case 58: {
                                if (!longValues.isMutable()) {
                                    longValues =
                                            longValues.mutableCopy();
                                }
                                LongValuesMapEntry.DEFAULT_ENTRY.parseInto(longValues,
                                        input, extensionRegistry);
                                break;
                            }
                            case 66: {
                                if (!floatValues.isMutable()) {
                                    floatValues =
                                            floatValues.mutableCopy();
                                }
                                FloatValuesMapEntry.DEFAULT_ENTRY.parseInto(floatValues,
                                        input, extensionRegistry);
                                break;
                            }
                            case 72: {
                                priority = input.readInt32();
                                break;
                            }
                            default: {
                                // Unknown fields are read and thrown away, so they are not written
                                // back out. skipField returns false on an end-group tag, which
                                // also ends the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so the failure is wrapped,
                        // with the partly parsed message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Any other I/O failure becomes an InvalidProtocolBufferException that
                        // keeps the original text.
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            }
            // 返回默认实例
            case 6: {
                // The parse case has no return and falls through to this one once its loop ends;
                // the parsed data is in this, not in the returned object.
                return DEFAULT_INSTANCE;
            }
            // 懒加载解析器
            case 7: {
                // Double-checked locking on the volatile PARSER: concurrent first calls build it
                // under the class lock, and later calls skip the lock.
                if (PARSER == null) {
                    synchronized (CacheMeta.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Touched only by the merge case, which ORs in the other message's bits.
     */
    public int bitField0_;
    public static final CacheMeta DEFAULT_INSTANCE;

    static {
        // The default instance is frozen at class load because it is shared, and every builder
        // starts from it.
        DEFAULT_INSTANCE = new CacheMeta();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static volatile Parser<CacheMeta> PARSER;

    public static CacheMeta getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns a fresh builder seeded from the empty default instance.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * CacheMeta 的构建器
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    CacheMeta, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * copyOnWrite comes first, so a message already handed out by the builder is not changed
         * by later edits.
         */
        public Builder setName(String name) {
            copyOnWrite();
            instance.name = name;
            return this;
        }

        /**
         * Entries from map are added, and a key already present takes the new value.
         */
        public Builder putAllHeaders(Map<String, String> map) {
            copyOnWrite();
            CacheMeta message = instance;
            if (!message.headers.isMutable()) {
                message.headers = message.headers.mutableCopy();
            }
            message.headers.putAll(map);
            return this;
        }

        public Builder putAllLongValues(Map<String, LongValues> map) {
            copyOnWrite();
            CacheMeta message = instance;
            if (!message.longValues.isMutable()) {
                message.longValues = message.longValues.mutableCopy();
            }
            message.longValues.putAll(map);
            return this;
        }

        public Builder putAllFloatValues(Map<String, FloatValues> map) {
            copyOnWrite();
            CacheMeta message = instance;
            if (!message.floatValues.isMutable()) {
                message.floatValues = message.floatValues.mutableCopy();
            }
            message.floatValues.putAll(map);
            return this;
        }

        public Builder putAllLabels(Map<String, String> map) {
            copyOnWrite();
            CacheMeta message = instance;
            if (!message.labels.isMutable()) {
                message.labels = message.labels.mutableCopy();
            }
            message.labels.putAll(map);
            return this;
        }

        /**
         * The value is checked before copyOnWrite, so a null value throws NullPointerException and
         * leaves the builder unchanged.
         */
        public Builder putHeaders(String key, String value) {
            Objects.requireNonNull(value);
            copyOnWrite();
            CacheMeta message = instance;
            if (!message.headers.isMutable()) {
                message.headers = message.headers.mutableCopy();
            }
            message.headers.put(key, value);
            return this;
        }

        /**
         * The marker argument is ignored; this behaves like the no-arg constructor and is the one
         * the builder case calls with null.
         */
        public Builder(ConstructorMarker marker) {
            super(DEFAULT_INSTANCE);
        }
    }

}
