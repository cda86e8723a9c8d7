/*
 * Protocol-buffer lite message for one crash entry: a name, an int64 timestamp and four
 * string-keyed maps (string labels, float scores, string tags, sint64 counters) as fields 1 to 6.
 * writeTo and getSerializedSize walk the fields in the same order with the same skip rules, and
 * the protobuf runtime drives everything else through dynamicMethod: creating instances and
 * builders, freezing, merging and parsing. A shared frozen DEFAULT_INSTANCE backs the builders and
 * the parser, so parsing copies frozen maps before adding entries.
 */
package com.valdanor.pinduoduo.crash.proto;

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

public final class CrashItem extends GeneratedMessageLite<CrashItem, CrashItem.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared empty prototype; the static block below freezes it, so any path that writes into a
     * message must first copy its maps.
     */
    public static final CrashItem DEFAULT_INSTANCE = new CrashItem();
    /**
     * Touched only by the merge visitor, which ORs in the other message's bits.
     */
    public int bitField0;
    public long timestamp;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public CrashItem() {
    }

    /**
     * The four maps start as the library's shared empty field and are replaced by mutable copies
     * only when entries are added.
     */
    public MapFieldLite<String, String> labels = MapFieldLite.emptyMapField();
    public MapFieldLite<String, Float> scores = MapFieldLite.emptyMapField();
    public MapFieldLite<String, String> tags = MapFieldLite.emptyMapField();
    public MapFieldLite<String, Long> counters = MapFieldLite.emptyMapField();
    public String name = "";

    /**
     * Map-entry prototype for labels: string key and string value, both defaulting to empty; each
     * pair is encoded as a nested entry message with the key as field 1 and the value as field 2.
     */
    public static final class ItemLabelMapDefaults {
        public static final MapEntryLite<String, String> defaultEntry;

        static {
            WireFormat.FieldType valueStringType = WireFormat.FieldType.STRING;
            defaultEntry = MapEntryLite.newDefaultInstance(valueStringType, "", valueStringType, "");
        }
    }

    /**
     * Same shape for scores, with a float value defaulting to 0.0 and written as four fixed bytes.
     */
    public static final class ItemScoreMapDefaults {
        public static final MapEntryLite<String, Float> defaultEntry;

        static {
            WireFormat.FieldType keyStringType = WireFormat.FieldType.STRING;
            WireFormat.FieldType valueFloatType = WireFormat.FieldType.FLOAT;
            Float defaultValue = 0.0F;
            defaultEntry = MapEntryLite.newDefaultInstance(keyStringType, "", valueFloatType, defaultValue);
        }
    }

    public static final class TagMapDefaults {
        public static final MapEntryLite<String, String> defaultEntry;

        static {
            WireFormat.FieldType valueStringType = WireFormat.FieldType.STRING;
            defaultEntry = MapEntryLite.newDefaultInstance(valueStringType, "", valueStringType, "");
        }
    }

    /**
     * Counter values use SINT64, which is zigzag-encoded, so a value of -1 costs one byte instead
     * of the ten a plain int64 needs.
     */
    public static final class CounterMapDefaults {
        public static final MapEntryLite<String, Long> defaultEntry;

        static {
            WireFormat.FieldType keyStringType = WireFormat.FieldType.STRING;
            WireFormat.FieldType valueLongType = WireFormat.FieldType.SINT64;
            Long defaultValue = 0L;
            defaultEntry = MapEntryLite.newDefaultInstance(keyStringType, "", valueLongType, defaultValue);
        }
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // An empty name and a zero timestamp are not written, and a reader gets those same
        // defaults back when the field is absent.
        if (!name.isEmpty()) {
            codedOutputStream.writeString(1, this.name);
        }

        long value = this.timestamp;
        if (value != 0L) {
            codedOutputStream.writeInt64(2, value);
        }

        // Each map pair is written as its own length-delimited record under the map's field
        // number, in the map's iteration order.
        for (Map.Entry<String, String> entry : this.labels.entrySet()) {
            ItemLabelMapDefaults.defaultEntry.serializeTo(codedOutputStream, 3, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Float> entry : this.scores.entrySet()) {
            ItemScoreMapDefaults.defaultEntry.serializeTo(codedOutputStream, 4, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : this.tags.entrySet()) {
            TagMapDefaults.defaultEntry.serializeTo(codedOutputStream, 5, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Long> entry : this.counters.entrySet()) {
            CounterMapDefaults.defaultEntry.serializeTo(codedOutputStream, 6, entry.getKey(), entry.getValue());
        }

    }

    @Override
    public int getSerializedSize() {
        // The result is cached in memoizedSerializedSize, where -1 means not yet computed; later
        // calls return the cached number without looking at the fields again.
        int _size_ = this.memoizedSerializedSize;
        if (_size_ != -1) {
            return _size_;
        }
        _size_ = 0;
        // Each term must match the bytes writeTo emits, with the same fields and skip rules; for
        // example a 5-character name costs 1 tag byte, 1 length byte and 5 bytes, 7 in all.
        if (!this.name.isEmpty()) {
            _size_ = 0 + CodedOutputStream.computeStringSize(1, this.name);
        }

        long value = this.timestamp;
        if (value != 0L) {
            // For example a timestamp of 1000 costs 1 tag byte plus 2 varint bytes, while any
            // negative value costs 10 varint bytes.
            _size_ += CodedOutputStream.computeInt64Size(2, value);
        }

        for (Map.Entry<String, String> entry : this.labels.entrySet()) {
            _size_ += ItemLabelMapDefaults.defaultEntry.computeMessageSize(3, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Float> entry : this.scores.entrySet()) {
            _size_ += ItemScoreMapDefaults.defaultEntry.computeMessageSize(4, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : this.tags.entrySet()) {
            _size_ += TagMapDefaults.defaultEntry.computeMessageSize(5, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Long> entry : this.counters.entrySet()) {
            _size_ += CounterMapDefaults.defaultEntry.computeMessageSize(6, entry.getKey(), entry.getValue());
        }

        this.memoizedSerializedSize = _size_;
        return _size_;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {
                return new CrashItem();
            }
            // A non-null answer tells the runtime the message is initialized; there are no
            // required fields to check.
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            // Freezes only the maps; the name and timestamp are immutable values already.
            case MAKE_IMMUTABLE: {
                this.labels.makeImmutable();
                this.scores.makeImmutable();
                this.tags.makeImmutable();
                this.counters.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            // The runtime passes a visitor for operations such as merging; each scalar goes in
            // with a flag saying whether it differs from its default, and each map is handed to
            // visitMap.
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                CrashItem other = (CrashItem) arg1;
                this.name = visitor.visitString(!this.name.isEmpty(), this.name, !other.name.isEmpty(), other.name);
                this.timestamp = visitor.visitLong(this.timestamp != 0L, this.timestamp, other.timestamp != 0L, other.timestamp);
                this.labels = visitor.visitMap(this.labels, other.labels);
                this.scores = visitor.visitMap(this.scores, other.scores);
                this.tags = visitor.visitMap(this.tags, other.tags);
                this.counters = visitor.visitMap(this.counters, other.counters);
                // Presence bits are combined only during a merge-from.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0 |= other.bitField0;
                }

                return this;
            }
            // Reads tag after tag until tag 0 (end of input) or an end-group tag that skipField
            // refuses.
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;

                while (!done) {
                    try {
                        // A tag is field number times 8 plus wire type: 10 = 1*8+2
                        // (length-delimited name), 16 = 2*8+0 (varint timestamp), and 26, 34, 42
                        // and 50 are fields 3 to 6, each a length-delimited map entry.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0: {
                                done = true;
                                break;
                            }
                            case 10: {
                                // Bytes that are not valid UTF-8 raise an
                                // InvalidProtocolBufferException here.
                                this.name = input.readStringRequireUtf8();
                                break;
                            }
                            case 16: {
                                this.timestamp = input.readInt64();
                                break;
                            }
                            case 26: {
                                // The current map may be the frozen shared empty one, so it is
                                // copied before the first entry is added; a repeated key
                                // overwrites the value read earlier.
                                if (!this.labels.isMutable()) {
                                    this.labels = this.labels.mutableCopy();
                                }

                                ItemLabelMapDefaults.defaultEntry.parseInto(this.labels, input, extensionRegistry);
                                break;
                            }
                            case 34: {
                                if (!this.scores.isMutable()) {
                                    this.scores = this.scores.mutableCopy();
                                }

                                ItemScoreMapDefaults.defaultEntry.parseInto(this.scores, input, extensionRegistry);
                                break;
                            }
                            case 42: {
                                if (!this.tags.isMutable()) {
                                    this.tags = this.tags.mutableCopy();
                                }

                                TagMapDefaults.defaultEntry.parseInto(this.tags, input, extensionRegistry);
                                break;
                            }
                            case 50: {
                                if (!this.counters.isMutable()) {
                                    this.counters = this.counters.mutableCopy();
                                }

                                CounterMapDefaults.defaultEntry.parseInto(this.counters, input, extensionRegistry);
                                break;
                            }
                            // Unknown fields are skipped and not kept.
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors are rethrown wrapped in RuntimeException, carrying this partly
                        // parsed message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                    }
                }
                break;
            }
            // Falls through to the shared return of DEFAULT_INSTANCE, as the stream merge does
            // after its loop.
            case GET_DEFAULT_INSTANCE: {
                break;
            }
            // Lazily builds one parser per class with double-checked locking on the volatile
            // PARSER field.
            case GET_PARSER: {
                if (PARSER == null) {
                    synchronized (CrashItem.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }

                return PARSER;
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }

        return DEFAULT_INSTANCE;
    }

    public static volatile Parser<CrashItem> PARSER;

    /**
     * Both constructors hand DEFAULT_INSTANCE to the library builder as its prototype; there are
     * no typed setters, so changes go through the library's generic builder methods such as
     * mergeFrom.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<CrashItem, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder(PlaceholderStub marker) {
            super(DEFAULT_INSTANCE);
        }
    }
}
