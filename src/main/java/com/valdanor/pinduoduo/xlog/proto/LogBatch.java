package com.valdanor.pinduoduo.xlog.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.WireFormat;

import e.f.a.k_2;
import e.f.a.p;
import e.f.a.r;
import e.f.a.s;
import e.f.a.t;

import java.io.IOException;
import java.util.Map;

/**
 * Protobuf lite message: field 1 repeats LogEntry, and fields 2, 3 and 4 are string-to-string,
 * string-to-float and string-to-string maps.
 */
public final class LogBatch extends GeneratedMessageLite<com.valdanor.pinduoduo.xlog.proto.LogBatch, com.valdanor.pinduoduo.xlog.proto.LogBatch.Builder>
        implements r {

    /**
     * Starts as the shared empty list; it must be copied before the first add, as addItem and
     * parsing do.
     */
    public k_2.e_2<com.valdanor.pinduoduo.xlog.proto.LogEntry> items =
            (k_2.e_2<com.valdanor.pinduoduo.xlog.proto.LogEntry>) (k_2.e_2) t.b;

    public MapFieldLite<String, String> stringFields =
            MapFieldLite.emptyMapField();

    public static final class MapEntryStringStringExtra {
        public static final p<
                String, String> defaultEntry =
                new p<>(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    public static final class MapEntryStringFloat {
        public static final p<
                String, Float> defaultEntry =
                new p<>(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.FLOAT,
                        0.0F);
    }

    public MapFieldLite<String, String> extraFields =
            MapFieldLite.emptyMapField();

    public static final class MapEntryStringString {
        public static final p<
                String, String> defaultEntry =
                new p<>(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    public MapFieldLite<String, Float> floatFields =
            MapFieldLite.emptyMapField();

    /**
     * Writes fields in number order 1 to 4. Map entry order follows the maps' iteration, so the
     * bytes for equal content may differ.
     */
    @Override
    public void c(CodedOutputStream outputStream)
            throws IOException {
        for (int i = 0; i < items.size(); i++) {
            outputStream.w(1, items.get(i));
        }
        for (Map.Entry<String, String> string_fieldsEntry : stringFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringStringExtra.defaultEntry.d(outputStream, 2, string_fieldsEntry.getKey(), string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Float> float_fieldsEntry : floatFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringFloat.defaultEntry.d(outputStream, 3, float_fieldsEntry.getKey(), float_fieldsEntry.getValue());
        }
        for (Map.Entry<String, String> extra_fieldsEntry : extraFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringString.defaultEntry.d(outputStream, 4, extra_fieldsEntry.getKey(), extra_fieldsEntry.getValue());
        }
    }

    @Override
    public int d() {
        // The cached size is -1 until computed. It is never reset here, so fields changed after
        // the first call leave it stale.
        int size = c;
        if (size != -1) {
            return size;
        }

        size = 0;
        for (int i = 0; i < items.size(); i++) {
            size += CodedOutputStream
                    .h(1, items.get(i));
        }
        for (Map.Entry<String, String> string_fieldsEntry : stringFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringStringExtra.defaultEntry
                    .a(2, string_fieldsEntry.getKey(), string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Float> float_fieldsEntry : floatFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringFloat.defaultEntry
                    .a(3, float_fieldsEntry.getKey(), float_fieldsEntry.getValue());
        }
        for (Map.Entry<String, String> extra_fieldsEntry : extraFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringString.defaultEntry
                    .a(4, extra_fieldsEntry.getKey(), extra_fieldsEntry.getValue());
        }
        c = size;
        return c;
    }

    public static final class Builder extends
            GeneratedMessageLite.b_2<
                    com.valdanor.pinduoduo.xlog.proto.LogBatch, Builder> implements r {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addItem(com.valdanor.pinduoduo.xlog.proto.LogEntry value) {
            k();
            com.valdanor.pinduoduo.xlog.proto.LogBatch instance = b;
            // A list that is not mutable is shared, for example the empty default, so it is copied
            // before being changed.
            if (!((e.f.a.c_2) instance.items).a_4) {
                instance.items = GeneratedMessageLite.r(instance.items);
            }
            ((e.f.a.c_2) instance.items).add(value);
            return this;
        }

        public Builder(com.valdanor.pinduoduo.xlog.proto.LogBatchAccess access) {
            super(DEFAULT_INSTANCE);
        }
    }

    // dispatches on the ordinal of the requested operation
    @Override
    public final Object j(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        // Case 1 merges through a visitor, case 2 parses, case 3 freezes, cases 4 and 5 create a
        // new message or builder, and case 7 returns the parser.
        switch (method.ordinal()) {
            case 0: {
                return DEFAULT_INSTANCE;
            }
            case 1: {
                GeneratedMessageLite.h_2 visitor = (GeneratedMessageLite.h_2) arg0;
                com.valdanor.pinduoduo.xlog.proto.LogBatch other = (com.valdanor.pinduoduo.xlog.proto.LogBatch) arg1;
                items = visitor.g(items, other.items);
                stringFields = visitor.d(stringFields, other.stringFields);
                floatFields = visitor.d(floatFields, other.floatFields);
                extraFields = visitor.d(extraFields, other.extraFields);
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
                        // A tag is the field number shifted left by 3, with the wire type in the
                        // low bits: 10 is field 1, 18 field 2, 26 field 3 and 34 field 4, all
                        // length-delimited. Tag 0 marks end of input.
                        int tag = input.r();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown fields are skipped; a false result means an end-group
                                // tag, which stops the parse.
                                if (!input.u(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                if (!((e.f.a.c_2) items).a_4) {
                                    items = GeneratedMessageLite.r(items);
                                }
                                ((e.f.a.c_2) items).add(
                                        input.i(com.valdanor.pinduoduo.xlog.proto.LogEntry.DEFAULT_INSTANCE.l(), extensionRegistry));
                                break;
                            }
                            case 18: {
                                if (!stringFields.isMutable()) {
                                    stringFields =
                                            stringFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringStringExtra.defaultEntry.c(stringFields,
                                        input, extensionRegistry);
                                break;
                            }
                            case 26: {
                                if (!floatFields.isMutable()) {
                                    floatFields =
                                            floatFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringFloat.defaultEntry.c(floatFields,
                                        input, extensionRegistry);
                                break;
                            }
                            case 34: {
                                if (!extraFields.isMutable()) {
                                    extraFields =
                                            extraFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringString.defaultEntry.c(extraFields,
                                        input, extensionRegistry);
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse errors are wrapped with the partly filled message attached, so callers
                    // can inspect what was read.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
                break;
            }
            case 3: {
                ((e.f.a.c_2) items).a_4 = false;
                stringFields.makeImmutable();
                floatFields.makeImmutable();
                extraFields.makeImmutable();
                return null;
            }
            case 4: {
                return new com.valdanor.pinduoduo.xlog.proto.LogBatch();
            }
            case 5: {
                return new Builder(null);
            }
            case 6: {
                break;
            }
            case 7: {
                s<com.valdanor.pinduoduo.xlog.proto.LogBatch> parser = PARSER;
                if (parser == null) {
                    // Double-checked creation; PARSER is volatile, so a thread that sees it set
                    // also sees the finished parser.
                    synchronized (com.valdanor.pinduoduo.xlog.proto.LogBatch.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser =
                                            new GeneratedMessageLite.c_2<com.valdanor.pinduoduo.xlog.proto.LogBatch>(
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

    public static final com.valdanor.pinduoduo.xlog.proto.LogBatch DEFAULT_INSTANCE = new LogBatch();
    static {
        // Freezes the shared default instance at class load, before any Builder copies from it.
        DEFAULT_INSTANCE.o();
    }

    public static volatile s<com.valdanor.pinduoduo.xlog.proto.LogBatch> PARSER;

}
