/*
 * Protocol-buffer lite message that batches crash entries: a repeated CrashItem as field 1 plus
 * three string-keyed maps, string labels (2), float scores (3) and string extras (4).
 * Serialization, sizing, merging and parsing follow the same pattern as CrashItem, with each
 * nested item written as a length-prefixed sub-message. Items are added through the builder's
 * addCrashItems, which works on the builder's own copy so DEFAULT_INSTANCE stays frozen.
 */
package com.valdanor.pinduoduo.crash.proto;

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

public final class CrashReportBatch extends GeneratedMessageLite<CrashReportBatch, CrashReportBatch.Builder> implements MessageLiteOrBuilder {
    public static final CrashReportBatch DEFAULT_INSTANCE = new CrashReportBatch();
    /**
     * Starts as the library's shared empty list and is replaced by a mutable copy before the first
     * add, both in parsing and in the builder.
     */
    public Internal.ProtobufList<CrashItem> crashItems = GeneratedMessageLite.<CrashItem>emptyProtobufList();

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public CrashReportBatch() {
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Items go first and in list order; each is framed by its own tag and length, so a reader
        // can split them apart again.
        for (int i = 0; i < crashItems.size(); i++) {
            codedOutputStream.writeMessage(1, this.crashItems.get(i));
        }

        for (Map.Entry<String, String> entry : this.labels.entrySet()) {
            LabelMapDefaults.defaultEntry.serializeTo(codedOutputStream, 2, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Float> entry : this.scores.entrySet()) {
            ScoreMapDefaults.defaultEntry.serializeTo(codedOutputStream, 3, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : this.extras.entrySet()) {
            ExtraMapDefaults.defaultEntry.serializeTo(codedOutputStream, 4, entry.getKey(), entry.getValue());
        }

    }

    @Override
    public int getSerializedSize() {
        int _size_ = memoizedSerializedSize;
        if (_size_ != -1) {
            return _size_;
        }
        _size_ = 0;

        for (int i = 0; i < crashItems.size(); i++) {
            // Per item: one tag byte, a varint length, then the item's own size, so a 7-byte item
            // costs 1 + 1 + 7 = 9 bytes; the item memoizes its own size.
            _size_ += CodedOutputStream.computeMessageSize(1, this.crashItems.get(i));
        }

        for (Map.Entry<String, String> entry : this.labels.entrySet()) {
            _size_ += LabelMapDefaults.defaultEntry.computeMessageSize(2, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Float> entry : this.scores.entrySet()) {
            _size_ += ScoreMapDefaults.defaultEntry.computeMessageSize(3, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : this.extras.entrySet()) {
            _size_ += ExtraMapDefaults.defaultEntry.computeMessageSize(4, entry.getKey(), entry.getValue());
        }

        // Cached with -1 meaning not computed, as in CrashItem.
        memoizedSerializedSize = _size_;
        return _size_;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {
                return new CrashReportBatch();
            }
            // There are no required fields, so the batch is always reported initialized.
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            // Freezes the item list and the three maps; the items themselves are not frozen here.
            case MAKE_IMMUTABLE: {
                crashItems.makeImmutable();
                labels.makeImmutable();
                scores.makeImmutable();
                extras.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            // Unlike CrashItem there is no presence bit field, so the visitor only combines the
            // item list, where a merge appends the other's items, and the three maps.
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                CrashReportBatch other = (CrashReportBatch) arg1;
                crashItems = visitor.visitList(crashItems, other.crashItems);
                labels = visitor.visitMap(labels, other.labels);
                scores = visitor.visitMap(scores, other.scores);
                extras = visitor.visitMap(extras, other.extras);

                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;

                while (!done) {
                    try {
                        // Tags: 10 is field 1 length-delimited (one CrashItem); 18, 26 and 34 are
                        // fields 2, 3 and 4, each a map entry (field times 8 plus 2).
                        int tag = input.readTag();
                        switch (tag) {
                            case 0: {
                                done = true;
                                break;
                            }
                            case 10: {
                                // Copy-on-write: the list may be the frozen shared empty one.
                                if (!crashItems.isModifiable()) {
                                    crashItems = GeneratedMessageLite.mutableCopy(crashItems);
                                }

                                // readMessage reads the length prefix and parses exactly that many
                                // bytes with CrashItem's parser, so a bad item fails the whole
                                // batch.
                                crashItems.add(input.readMessage(CrashItem.DEFAULT_INSTANCE.getParserForType(), extensionRegistry));
                                break;
                            }
                            case 18: {
                                // Same copy-before-write rule for each map; a repeated key keeps
                                // the last value read.
                                if (!labels.isMutable()) {
                                    labels = labels.mutableCopy();
                                }

                                LabelMapDefaults.defaultEntry.parseInto(labels, input, extensionRegistry);
                                break;
                            }
                            case 26: {
                                if (!scores.isMutable()) {
                                    scores = scores.mutableCopy();
                                }

                                ScoreMapDefaults.defaultEntry.parseInto(scores, input, extensionRegistry);
                                break;
                            }
                            case 34: {
                                if (!extras.isMutable()) {
                                    extras = extras.mutableCopy();
                                }

                                ExtraMapDefaults.defaultEntry.parseInto(extras, input, extensionRegistry);
                                break;
                            }
                            // Unknown tags are skipped; an end-group tag stops the loop.
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Failures are rethrown inside RuntimeException with this partly parsed
                        // batch attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                    }
                }

                break;
            }
            // Returns DEFAULT_INSTANCE through the shared return below.
            case GET_DEFAULT_INSTANCE: {
                break;
            }
            // One parser per class, created lazily under the class lock; PARSER is volatile, so
            // other threads see it fully built.
            case GET_PARSER: {
                if (PARSER == null) {
                    synchronized (CrashReportBatch.class) {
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

    /**
     * Declared after dynamicMethod, but as instance fields they are still set before any method
     * runs on a new object.
     */
    public MapFieldLite<String, String> labels = MapFieldLite.emptyMapField();
    public MapFieldLite<String, Float> scores = MapFieldLite.emptyMapField();
    public MapFieldLite<String, String> extras = MapFieldLite.emptyMapField();

    /**
     * Entry prototype for labels: string key and string value, both defaulting to empty, each pair
     * written as a nested message with the key as field 1 and the value as field 2.
     */
    public static final class LabelMapDefaults {
        public static final MapEntryLite<String, String> defaultEntry;

        static {
            WireFormat.FieldType valueStringType = WireFormat.FieldType.STRING;
            defaultEntry = MapEntryLite.newDefaultInstance(valueStringType, "", valueStringType, "");
        }
    }

    /**
     * Float scores are written as fixed 4-byte values.
     */
    public static final class ScoreMapDefaults {
        public static final MapEntryLite<String, Float> defaultEntry;

        static {
            WireFormat.FieldType keyStringType = WireFormat.FieldType.STRING;
            WireFormat.FieldType valueFloatType = WireFormat.FieldType.FLOAT;
            Float defaultValue = 0.0F;
            defaultEntry = MapEntryLite.newDefaultInstance(keyStringType, "", valueFloatType, defaultValue);
        }
    }

    public static final class ExtraMapDefaults {
        public static final MapEntryLite<String, String> defaultEntry;

        static {
            WireFormat.FieldType valueStringType = WireFormat.FieldType.STRING;
            defaultEntry = MapEntryLite.newDefaultInstance(valueStringType, "", valueStringType, "");
        }
    }

    /**
     * Null until the first GET_PARSER request.
     */
    public static volatile Parser<CrashReportBatch> PARSER;

    public static final class Builder extends GeneratedMessageLite.Builder<CrashReportBatch, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(CrashReportBatch.DEFAULT_INSTANCE);
        }

        /**
         * copyOnWrite makes the builder own its instance before the change, so messages built
         * earlier are not altered; the list is then copied if still frozen, and value is appended
         * at the end.
         */
        public Builder addCrashItems(CrashItem value) {
            copyOnWrite();
            CrashReportBatch batch = instance;
            if (!batch.crashItems.isModifiable()) {
                batch.crashItems = GeneratedMessageLite.mutableCopy(batch.crashItems);
            }
            batch.crashItems.add(value);
            return this;
        }

        public Builder(PlaceholderMessage marker) {
            super(CrashReportBatch.DEFAULT_INSTANCE);
        }
    }
}
