package com.valdanor.pinduoduo.xlog.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.WireFormat;

import e.f.a.p;
import e.f.a.r;
import e.f.a.s;

import java.io.IOException;
import java.util.Map;

/**
 * Protobuf lite message with name (1), timestamp (2), four maps (3 to 6) and level (7).
 */
public final class LogEntry extends GeneratedMessageLite<com.valdanor.pinduoduo.xlog.proto.LogEntry, com.valdanor.pinduoduo.xlog.proto.LogEntry.Builder>
        implements r {

    /**
     * Merged by OR only when the visitor is the merge visitor; nothing else here sets or reads it.
     */
    public int bitField0_;

    public int level;

    public String name_ = "";

    public long timestamp_;

    public MapFieldLite<String, String> stringFields = MapFieldLite.emptyMapField();
    public MapFieldLite<String, Float> floatFields = MapFieldLite.emptyMapField();
    public MapFieldLite<String, String> extraStringFields = MapFieldLite.emptyMapField();
    public MapFieldLite<String, Long> longFields = MapFieldLite.emptyMapField();

    @Override
    public void c(CodedOutputStream outputStream)
            throws IOException {
        // Proto3 rules: empty strings and zero numbers are not written, so they read back as the
        // defaults.
        if (!name_.isEmpty()) {
            outputStream.y(1, name_);
        }
        if (timestamp_ != 0L) {
            // Field 2 is written with this writer while the size uses CodedOutputStream.f; both
            // must keep one encoding, or the written length will not match d().
            outputStream.C(2, timestamp_);
        }
        for (Map.Entry<String, String> string_fieldsEntry : stringFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringStringExtra.defaultEntry.d(outputStream, 3, string_fieldsEntry.getKey(), string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Float> float_fieldsEntry : floatFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringFloat.defaultEntry.d(outputStream, 4, float_fieldsEntry.getKey(), float_fieldsEntry.getValue());
        }
        for (Map.Entry<String, String> extra_string_fieldsEntry : extraStringFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringString.defaultEntry.d(outputStream, 5, extra_string_fieldsEntry.getKey(), extra_string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Long> long_fieldsEntry : longFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringLong.defaultEntry.d(outputStream, 6, long_fieldsEntry.getKey(), long_fieldsEntry.getValue());
        }
        if (level != 0) {
            // Level is field 7 but is written last, matching field order. A level of 0 cannot be
            // told apart from an unset one.
            outputStream.u(7, level);
        }
    }

    @Override
    public int d() {
        // Computed once and cached in c. It is not reset here, so later field changes do not
        // update the size.
        int size = c;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!name_.isEmpty()) {
            size += CodedOutputStream
                    .j(1, name_);
        }
        if (timestamp_ != 0L) {
            size += CodedOutputStream
                    .f(2, timestamp_);
        }
        for (Map.Entry<String, String> string_fieldsEntry : stringFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringStringExtra.defaultEntry
                    .a(3, string_fieldsEntry.getKey(), string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Float> float_fieldsEntry : floatFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringFloat.defaultEntry
                    .a(4, float_fieldsEntry.getKey(), float_fieldsEntry.getValue());
        }
        for (Map.Entry<String, String> extra_string_fieldsEntry : extraStringFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringString.defaultEntry
                    .a(5, extra_string_fieldsEntry.getKey(), extra_string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Long> long_fieldsEntry : longFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringLong.defaultEntry
                    .a(6, long_fieldsEntry.getKey(), long_fieldsEntry.getValue());
        }
        if (level != 0) {
            size += CodedOutputStream
                    .d(7, level);
        }
        c = size;
        return c;
    }

    public static final class Builder extends
            GeneratedMessageLite.b_2<
                    com.valdanor.pinduoduo.xlog.proto.LogEntry, Builder> implements r {
        public Builder(com.valdanor.pinduoduo.xlog.proto.LogEntryAccess access) {
            super(DEFAULT_INSTANCE);
        }

    }

    /**
     * Values use SINT64 (zigzag encoding), so small negative longs stay short on the wire.
     */
    public static final class MapEntryStringLong {
        public static final p<String, Long> defaultEntry =
                new p<>(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.SINT64,
                        0L);
    }

    public static final class MapEntryStringString {
        public static final p<String, String> defaultEntry =
                new p<>(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    public static final class MapEntryStringFloat {
        public static final p<String, Float> defaultEntry =
                new p<>(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.FLOAT,
                        0.0F);
    }

    public static final class MapEntryStringStringExtra {
        public static final p<String, String> defaultEntry =
                new p<>(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    // dispatches on the ordinal of the requested operation
    @Override
    public final Object j(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0: {
                return DEFAULT_INSTANCE;
            }
            case 1: {
                GeneratedMessageLite.h_2 visitor = (GeneratedMessageLite.h_2) arg0;
                com.valdanor.pinduoduo.xlog.proto.LogEntry other = (com.valdanor.pinduoduo.xlog.proto.LogEntry) arg1;
                // Scalar merge passes "is set" flags as non-empty or non-zero, so an empty name or
                // zero value in other never replaces ours.
                name_ = visitor.f(!name_.isEmpty(), name_, !other.name_.isEmpty(), other.name_);
                timestamp_ = visitor.h(timestamp_ != 0L, timestamp_, other.timestamp_ != 0L, other.timestamp_);
                stringFields = visitor.d(stringFields, other.stringFields);
                floatFields = visitor.d(floatFields, other.floatFields);
                extraStringFields = visitor.d(extraStringFields, other.extraStringFields);
                longFields = visitor.d(longFields, other.longFields);
                level = visitor.c(level != 0, level, other.level != 0, other.level);
                if (visitor == GeneratedMessageLite.g_2.a) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case 2: {
                e.f.a.f_2 input =
                        (e.f.a.f_2) arg0;
                e.f.a.h_2 extensionRegistry =
                        (e.f.a.h_2) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        // Tags are field shifted left by 3 plus wire type: 16 is field 2 and 56 is
                        // field 7 as varints, while 10 and 26 to 50 are length-delimited fields.
                        int tag = input.r();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!input.u(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                String s = input.q();

                                name_ = s;
                                break;
                            }
                            case 16: {

                                // If the same field appears again, the last value read wins, as
                                // proto3 requires for scalars.
                                timestamp_ = input.o();
                                break;
                            }
                            case 26: {
                                if (!stringFields.isMutable()) {
                                    stringFields =
                                            stringFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringStringExtra.defaultEntry.c(stringFields,
                                        input, extensionRegistry);
                                break;
                            }
                            case 34: {
                                if (!floatFields.isMutable()) {
                                    floatFields =
                                            floatFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringFloat.defaultEntry.c(floatFields,
                                        input, extensionRegistry);
                                break;
                            }
                            case 42: {
                                if (!extraStringFields.isMutable()) {
                                    extraStringFields =
                                            extraStringFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringString.defaultEntry.c(extraStringFields,
                                        input, extensionRegistry);
                                break;
                            }
                            case 50: {
                                if (!longFields.isMutable()) {
                                    longFields =
                                            longFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogEntry.MapEntryStringLong.defaultEntry.c(longFields,
                                        input, extensionRegistry);
                                break;
                            }
                            case 56: {

                                level = input.n();
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
                break;
            }
            // Unlike LogBatch, there is no repeated field here, so only the four maps are frozen.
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
                s<com.valdanor.pinduoduo.xlog.proto.LogEntry> parser = PARSER;
                if (parser == null) {
                    // Lazy, double-checked parser creation under the class lock; the volatile
                    // PARSER makes it visible to other threads.
                    synchronized (com.valdanor.pinduoduo.xlog.proto.LogEntry.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser =
                                            new GeneratedMessageLite.c_2<com.valdanor.pinduoduo.xlog.proto.LogEntry>(
                                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public static final com.valdanor.pinduoduo.xlog.proto.LogEntry DEFAULT_INSTANCE = new LogEntry();
    static {
        DEFAULT_INSTANCE.o();
    }

    public static volatile s<com.valdanor.pinduoduo.xlog.proto.LogEntry> PARSER;

}
