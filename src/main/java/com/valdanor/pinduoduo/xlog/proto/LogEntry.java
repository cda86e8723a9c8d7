/*
 * Defines a protobuf-lite message for one log record: a name (field 1), an int64 timestamp (field
 * 2), four string-keyed maps (fields 3 to 6, with string, float, string and zigzag long values)
 * and an int32 level (field 7). Scalars are written only when they differ from their defaults,
 * that is an empty string or zero. writeTo and getSerializedSize share that rule and field order.
 * dynamicMethod lets the protobuf runtime parse, merge, freeze and create instances. A frozen
 * DEFAULT_INSTANCE is the start point for builders and the parser.
 */
package com.valdanor.pinduoduo.xlog.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.WireFormat;

import com.google.protobuf.MapEntryLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.Map;

public final class LogEntry extends GeneratedMessageLite<com.valdanor.pinduoduo.xlog.proto.LogEntry, com.valdanor.pinduoduo.xlog.proto.LogEntry.Builder>
        implements MessageLiteOrBuilder {

    /**
     * Changed only in the merge path, where it is OR-ed with the other instance's bits.
     */
    public int bitField0_;

    /**
     * Field 7, written as an int32 varint when non-zero.
     */
    public int level;

    /**
     * Field 1. Empty means absent, so it is neither written nor counted.
     */
    public String name = "";

    /**
     * Field 2. Zero means absent.
     */
    public long timestamp_;

    public MapFieldLite<String, String> stringFields = MapFieldLite.emptyMapField();
    public MapFieldLite<String, Float> floatFields = MapFieldLite.emptyMapField();
    public MapFieldLite<String, String> extraStringFields = MapFieldLite.emptyMapField();
    public MapFieldLite<String, Long> longFields = MapFieldLite.emptyMapField();

    @Override
    public void writeTo(CodedOutputStream outputStream)
            throws IOException {
        // Skipping the empty name keeps the output equal to the size computed in
        // getSerializedSize.
        if (!name.isEmpty()) {
            outputStream.writeString(1, name);
        }
        if (timestamp_ != 0L) {
            // Field 2 is written with this writer while the size uses
            // CodedOutputStream.computeInt64Size; both must keep one encoding, or the written
            // length will not match getSerializedSize().
            outputStream.writeInt64(2, timestamp_);
        }
        // One length-delimited record per map entry for fields 3 to 6. Empty maps add nothing.
        for (Map.Entry<String, String> string_fieldsEntry : stringFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringStringExtra.defaultEntry.serializeTo(outputStream, 3, string_fieldsEntry.getKey(), string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Float> float_fieldsEntry : floatFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringFloat.defaultEntry.serializeTo(outputStream, 4, float_fieldsEntry.getKey(), float_fieldsEntry.getValue());
        }
        for (Map.Entry<String, String> extra_string_fieldsEntry : extraStringFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringString.defaultEntry.serializeTo(outputStream, 5, extra_string_fieldsEntry.getKey(), extra_string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Long> long_fieldsEntry : longFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringLong.defaultEntry.serializeTo(outputStream, 6, long_fieldsEntry.getKey(), long_fieldsEntry.getValue());
        }
        // Field 7 is emitted after the maps; getSerializedSize follows the same order.
        if (level != 0) {
            outputStream.writeInt32(7, level);
        }
    }

    @Override
    public int getSerializedSize() {
        // Computed once and cached in memoizedSerializedSize. It is not reset here, so later field changes do not
        // update the size.
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!name.isEmpty()) {
            // Example: name "ab" costs 1 tag byte, 1 length byte and 2 UTF-8 bytes, 4 in all.
            size += CodedOutputStream
                    .computeStringSize(1, name);
        }
        if (timestamp_ != 0L) {
            // Example: timestamp_ 1 costs 1 tag byte and 1 varint byte, 2 in all. A negative value
            // always needs 10 varint bytes.
            size += CodedOutputStream
                    .computeInt64Size(2, timestamp_);
        }
        for (Map.Entry<String, String> string_fieldsEntry : stringFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringStringExtra.defaultEntry
                    .computeMessageSize(3, string_fieldsEntry.getKey(), string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Float> float_fieldsEntry : floatFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringFloat.defaultEntry
                    .computeMessageSize(4, float_fieldsEntry.getKey(), float_fieldsEntry.getValue());
        }
        for (Map.Entry<String, String> extra_string_fieldsEntry : extraStringFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringString.defaultEntry
                    .computeMessageSize(5, extra_string_fieldsEntry.getKey(), extra_string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Long> long_fieldsEntry : longFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringLong.defaultEntry
                    .computeMessageSize(6, long_fieldsEntry.getKey(), long_fieldsEntry.getValue());
        }
        // Example: level -1 is sign-extended to 64 bits as an int32 varint, giving 1 tag byte and
        // 10 data bytes, 11 in all.
        if (level != 0) {
            size += CodedOutputStream
                    .computeInt32Size(7, level);
        }
        memoizedSerializedSize = size;
        return memoizedSerializedSize;
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    com.valdanor.pinduoduo.xlog.proto.LogEntry, Builder> implements MessageLiteOrBuilder {
        /**
         * Starts from DEFAULT_INSTANCE, which is copied before any change.
         */
        public Builder(com.valdanor.pinduoduo.xlog.proto.LogEntryAccess access) {
            super(DEFAULT_INSTANCE);
        }

    }

    /**
     * Entry codec for field 6. SINT64 zigzag-encodes values, so -1 becomes 1 and takes one varint
     * byte instead of ten.
     */
    public static final class MapEntryStringLong {
        public static final MapEntryLite<String, Long> defaultEntry =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.SINT64,
                        0L);
    }

    /**
     * Entry codec for field 5, with "" defaults for key and value.
     */
    public static final class MapEntryStringString {
        public static final MapEntryLite<String, String> defaultEntry =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    /**
     * Entry codec for field 4. Float values are fixed at 4 bytes.
     */
    public static final class MapEntryStringFloat {
        public static final MapEntryLite<String, Float> defaultEntry =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.FLOAT,
                        0.0F);
    }

    /**
     * Entry codec for field 3. Its types are the same as MapEntryStringString, so only the field
     * number tells the two apart on the wire.
     */
    public static final class MapEntryStringStringExtra {
        public static final MapEntryLite<String, String> defaultEntry =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    // dispatches on the ordinal of the requested operation
    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0: {
                // Returns the default instance.
                return DEFAULT_INSTANCE;
            }
            case 1: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                com.valdanor.pinduoduo.xlog.proto.LogEntry other = (com.valdanor.pinduoduo.xlog.proto.LogEntry) arg1;
                // Each boolean tells the visitor whether that side holds a non-default value,
                // which is this encoding's only sense of presence.
                name = visitor.visitString(!name.isEmpty(), name, !other.name.isEmpty(), other.name);
                timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_, other.timestamp_ != 0L, other.timestamp_);
                stringFields = visitor.visitMap(stringFields, other.stringFields);
                floatFields = visitor.visitMap(floatFields, other.floatFields);
                extraStringFields = visitor.visitMap(extraStringFields, other.extraStringFields);
                longFields = visitor.visitMap(longFields, other.longFields);
                level = visitor.visitInt(level != 0, level, other.level != 0, other.level);
                // The presence bits are combined only when merging, not for other visitors.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case 2: {
                CodedInputStream input =
                        (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        // A tag of 0 marks end of input and ends the loop.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown fields are skipped. A false result from an end-group tag
                                // stops the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // 10 = (1 << 3) | 2. A string that is not valid UTF-8 raises a parse
                            // exception, which is wrapped below.
                            case 10: {
                                String s = input.readStringRequireUtf8();

                                name = s;
                                break;
                            }
                            // 16 = (2 << 3) | 0, a varint.
                            case 16: {

                                timestamp_ = input.readInt64();
                                break;
                            }
                            // 26 = (3 << 3) | 2. Each entry is parsed into a private copy of the
                            // map, and a repeated key keeps the last value.
                            case 26: {
                                if (!stringFields.isMutable()) {
                                    stringFields =
                                            stringFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringStringExtra.defaultEntry.parseInto(stringFields,
                                        input, extensionRegistry);
                                break;
                            }
                            // 34 = (4 << 3) | 2, one float entry.
                            case 34: {
                                if (!floatFields.isMutable()) {
                                    floatFields =
                                            floatFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringFloat.defaultEntry.parseInto(floatFields,
                                        input, extensionRegistry);
                                break;
                            }
                            // 42 = (5 << 3) | 2, one field 5 entry.
                            case 42: {
                                if (!extraStringFields.isMutable()) {
                                    extraStringFields =
                                            extraStringFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringString.defaultEntry.parseInto(extraStringFields,
                                        input, extensionRegistry);
                                break;
                            }
                            // 50 = (6 << 3) | 2, one zigzag long entry.
                            case 50: {
                                if (!longFields.isMutable()) {
                                    longFields =
                                            longFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringLong.defaultEntry.parseInto(longFields,
                                        input, extensionRegistry);
                                break;
                            }
                            // 56 = (7 << 3) | 0, the level varint. A later occurrence overwrites
                            // an earlier one.
                            case 56: {

                                level = input.readInt32();
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly parsed instance travels with the unchecked wrapper.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
                // Results stay in this instance, and control falls to the final return.
                break;
            }
            // Only the four maps need freezing; scalar fields hold no mutable state.
            case 3: {
                stringFields.makeImmutable();
                floatFields.makeImmutable();
                extraStringFields.makeImmutable();
                longFields.makeImmutable();
                return null;
            }
            case 4: {
                return new com.valdanor.pinduoduo.xlog.proto.LogEntry();
            }
            case 5: {
                return new Builder(null);
            }
            case 6: {
                break;
            }
            case 7: {
                // Lazy parser creation with a volatile read and a re-check under the class lock,
                // so only one parser is installed.
                Parser<com.valdanor.pinduoduo.xlog.proto.LogEntry> parser = PARSER;
                if (parser == null) {
                    synchronized (com.valdanor.pinduoduo.xlog.proto.LogEntry.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser =
                                            new GeneratedMessageLite.DefaultInstanceBasedParser<com.valdanor.pinduoduo.xlog.proto.LogEntry>(
                                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            default:
                // Any other ordinal is rejected.
                throw new UnsupportedOperationException();
        }
        // Reached after ordinals 2 and 6.
        return DEFAULT_INSTANCE;
    }

    public static final com.valdanor.pinduoduo.xlog.proto.LogEntry DEFAULT_INSTANCE = new LogEntry();
    static {
        // Freezes the default's maps so that shared users must copy before writing.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static volatile Parser<com.valdanor.pinduoduo.xlog.proto.LogEntry> PARSER;

}
