/*
 * Defines a protobuf-lite message that carries a repeated list of LogEntry messages (field 1) and
 * three string-keyed maps: string values (field 2), float values (field 3) and string values
 * (field 4). writeTo and getSerializedSize walk the fields in the same order with the same
 * encoders, so the cached size matches the bytes written. dynamicMethod is the entry point the
 * protobuf runtime calls to parse, merge, freeze and build instances. A frozen DEFAULT_INSTANCE is
 * created at class load; builders start from it and copy it before any change.
 */
package com.valdanor.pinduoduo.xlog.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.WireFormat;

import com.google.protobuf.Internal;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.Map;

public final class LogBatch extends GeneratedMessageLite<com.valdanor.pinduoduo.xlog.proto.LogBatch, com.valdanor.pinduoduo.xlog.proto.LogBatch.Builder>
        implements MessageLiteOrBuilder {

    /**
     * Field 1. It starts as the shared empty immutable list and is swapped for a mutable copy on
     * the first add, either in the builder or while parsing.
     */
    public Internal.ProtobufList<com.valdanor.pinduoduo.xlog.proto.LogEntry> items =
            GeneratedMessageLite.<com.valdanor.pinduoduo.xlog.proto.LogEntry>emptyProtobufList();

    /**
     * Field 2, string to string, encoded through MapEntryStringStringExtra.
     */
    public MapFieldLite<String, String> stringFields =
            MapFieldLite.emptyMapField();

    /**
     * Entry codec for field 2. The key and value defaults are both "", and the same instance
     * serves writing, sizing and parsing, so all three use one encoding.
     */
    public static final class MapEntryStringStringExtra {
        public static final MapEntryLite<
                String, String> defaultEntry =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    /**
     * Entry codec for field 3. FLOAT values are fixed 32-bit, so each value takes 4 bytes whatever
     * its size.
     */
    public static final class MapEntryStringFloat {
        public static final MapEntryLite<
                String, Float> defaultEntry =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.FLOAT,
                        0.0F);
    }

    /**
     * Field 4, string to string, encoded through MapEntryStringString.
     */
    public MapFieldLite<String, String> extraFields =
            MapFieldLite.emptyMapField();

    /**
     * Entry codec for field 4. It has the same key and value types as MapEntryStringStringExtra,
     * so entries of fields 2 and 4 differ on the wire only by field number.
     */
    public static final class MapEntryStringString {
        public static final MapEntryLite<
                String, String> defaultEntry =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    /**
     * Field 3, string to float, encoded through MapEntryStringFloat.
     */
    public MapFieldLite<String, Float> floatFields =
            MapFieldLite.emptyMapField();

    @Override
    public void writeTo(CodedOutputStream outputStream)
            throws IOException {
        // Each list element is written as its own length-delimited record with tag 1, so an empty
        // list writes nothing. Each map entry below is likewise one record per key, in the map's
        // iteration order.
        for (int i = 0; i < items.size(); i++) {
            outputStream.writeMessage(1, items.get(i));
        }
        for (Map.Entry<String, String> string_fieldsEntry : stringFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringStringExtra.defaultEntry.serializeTo(outputStream, 2, string_fieldsEntry.getKey(), string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Float> float_fieldsEntry : floatFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringFloat.defaultEntry.serializeTo(outputStream, 3, float_fieldsEntry.getKey(), float_fieldsEntry.getValue());
        }
        for (Map.Entry<String, String> extra_fieldsEntry : extraFields.entrySet()) {
            com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringString.defaultEntry.serializeTo(outputStream, 4, extra_fieldsEntry.getKey(), extra_fieldsEntry.getValue());
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means no size has been computed yet; any other value is returned at once.
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        for (int i = 0; i < items.size(); i++) {
            // computeMessageSize counts the tag, the length prefix and the entry's own serialized
            // size.
            size += CodedOutputStream
                    .computeMessageSize(1, items.get(i));
        }
        for (Map.Entry<String, String> string_fieldsEntry : stringFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringStringExtra.defaultEntry
                    .computeMessageSize(2, string_fieldsEntry.getKey(), string_fieldsEntry.getValue());
        }
        for (Map.Entry<String, Float> float_fieldsEntry : floatFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringFloat.defaultEntry
                    .computeMessageSize(3, float_fieldsEntry.getKey(), float_fieldsEntry.getValue());
        }
        for (Map.Entry<String, String> extra_fieldsEntry : extraFields.entrySet()) {
            size += com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringString.defaultEntry
                    .computeMessageSize(4, extra_fieldsEntry.getKey(), extra_fieldsEntry.getValue());
        }
        // The cached total must cover exactly the records writeTo emits, in the same four loops.
        memoizedSerializedSize = size;
        return memoizedSerializedSize;
    }

    /**
     * Starts from DEFAULT_INSTANCE; the library copies that instance on the first write, so the
     * shared default is never changed.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    com.valdanor.pinduoduo.xlog.proto.LogBatch, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder addItem(com.valdanor.pinduoduo.xlog.proto.LogEntry value) {
            // Gives the builder its own instance before mutation. Without this step the add would
            // land on the frozen default.
            copyOnWrite();
            com.valdanor.pinduoduo.xlog.proto.LogBatch instance = this.instance;
            // Even a copied instance can still hold the shared empty or frozen list. A mutable
            // copy is taken first so that add does not fail.
            if (!instance.items.isModifiable()) {
                instance.items = GeneratedMessageLite.mutableCopy(instance.items);
            }
            instance.items.add(value);
            return this;
        }

        /**
         * Starts from DEFAULT_INSTANCE exactly as the no-argument constructor does.
         */
        public Builder(com.valdanor.pinduoduo.xlog.proto.LogBatchAccess access) {
            super(DEFAULT_INSTANCE);
        }
    }

    // dispatches on the ordinal of the requested operation
    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method.ordinal()) {
            // Returns the default instance.
            case 0: {
                return DEFAULT_INSTANCE;
            }
            case 1: {
                // Merges field by field with another instance through the library visitor. The
                // list and maps are handed to visitList and visitMap, which combine the two sides.
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                com.valdanor.pinduoduo.xlog.proto.LogBatch other = (com.valdanor.pinduoduo.xlog.proto.LogBatch) arg1;
                items = visitor.visitList(items, other.items);
                stringFields = visitor.visitMap(stringFields, other.stringFields);
                floatFields = visitor.visitMap(floatFields, other.floatFields);
                extraFields = visitor.visitMap(extraFields, other.extraFields);
                return this;
            }
            // Fills this instance from a CodedInputStream and leaves the loop at end of input.
            // Fields it does not know are skipped.
            case 2: {
                CodedInputStream input =
                        (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        // readTag returns 0 at end of input, which ends the loop.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown tags are skipped. skipField returns false on an
                                // end-group tag, which also stops reading.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // 10 = (1 << 3) | 2, so field 1 is length-delimited and holds one
                            // LogEntry per occurrence.
                            case 10: {
                                if (!items.isModifiable()) {
                                    items = GeneratedMessageLite.mutableCopy(items);
                                }
                                items.add(
                                        input.readMessage(com.valdanor.pinduoduo.xlog.proto.LogEntry.DEFAULT_INSTANCE.getParserForType(), extensionRegistry));
                                break;
                            }
                            // 18 = (2 << 3) | 2. parseInto reads one entry into the map, and a
                            // later entry with the same key replaces the earlier one.
                            case 18: {
                                if (!stringFields.isMutable()) {
                                    stringFields =
                                            stringFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringStringExtra.defaultEntry.parseInto(stringFields,
                                        input, extensionRegistry);
                                break;
                            }
                            // 26 = (3 << 3) | 2, one float map entry.
                            case 26: {
                                if (!floatFields.isMutable()) {
                                    floatFields =
                                            floatFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringFloat.defaultEntry.parseInto(floatFields,
                                        input, extensionRegistry);
                                break;
                            }
                            // 34 = (4 << 3) | 2, one field 4 map entry.
                            case 34: {
                                if (!extraFields.isMutable()) {
                                    extraFields =
                                            extraFields.mutableCopy();
                                }
                                com.valdanor.pinduoduo.xlog.proto.LogBatch.MapEntryStringString.defaultEntry.parseInto(extraFields,
                                        input, extensionRegistry);
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly filled instance is attached to the exception, and the whole is
                    // wrapped unchecked because dynamicMethod declares no checked exceptions.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // A plain I/O failure is first turned into a protobuf parse exception so that
                    // it carries the partial message the same way.
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
                // Parsing fills this instance in place, and control falls to the final return.
                break;
            }
            // Freezes the list and all three maps, so later writes need a mutable copy.
            case 3: {
                items.makeImmutable();
                stringFields.makeImmutable();
                floatFields.makeImmutable();
                extraFields.makeImmutable();
                return null;
            }
            case 4: {
                // A new, empty and mutable instance.
                return new com.valdanor.pinduoduo.xlog.proto.LogBatch();
            }
            case 5: {
                return new Builder(null);
            }
            // Falls through to the final return of DEFAULT_INSTANCE.
            case 6: {
                break;
            }
            case 7: {
                // The volatile field is read once into a local. This saves a second read when the
                // parser already exists.
                Parser<com.valdanor.pinduoduo.xlog.proto.LogBatch> parser = PARSER;
                if (parser == null) {
                    // Double-checked creation: the re-read under the class lock keeps two threads
                    // from each installing a parser.
                    synchronized (com.valdanor.pinduoduo.xlog.proto.LogBatch.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser =
                                            new GeneratedMessageLite.DefaultInstanceBasedParser<com.valdanor.pinduoduo.xlog.proto.LogBatch>(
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

    public static final com.valdanor.pinduoduo.xlog.proto.LogBatch DEFAULT_INSTANCE = new LogBatch();
    static {
        // Freezes the default's collections, so builders and parsers that share it must copy
        // before writing.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Volatile, so a parser built under the lock is seen fully formed by threads that read it
     * without the lock.
     */
    public static volatile Parser<com.valdanor.pinduoduo.xlog.proto.LogBatch> PARSER;

}
