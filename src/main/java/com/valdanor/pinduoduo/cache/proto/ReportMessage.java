/*
 * Protobuf-lite message for a report, with int fields 1–4 and 9, strings 5 and 6, a
 * string-to-string map 7 and a repeated CacheMeta list 8. Parsing, merging, freezing, instance
 * creation and parser lookup all go through dynamicMethod, picked by the operation's ordinal.
 * writeTo and getSerializedSize encode the same fields in field-number order and skip zero or
 * empty values, so the two must change together. Builder edits a private copy of the message, and
 * DEFAULT_INSTANCE, frozen at class load, is the starting point for builders and the parser.
 */
package com.valdanor.pinduoduo.cache.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.WireFormat;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.Map;

public final class ReportMessage extends GeneratedMessageLite<ReportMessage, ReportMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared empty, frozen instance; builders start from it and several dynamicMethod branches
     * return it.
     */
    public static final ReportMessage DEFAULT_INSTANCE;
    /**
     * volatile so the double-checked creation in dynamicMethod publishes a fully built parser to
     * other threads.
     */
    public static volatile Parser<ReportMessage> PARSER;

    /**
     * Starts from the frozen default, so a new builder has every field at its zero or empty value.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Only changed when merging, where the other message's bits are ORed in; it is not written to
     * the wire.
     */
    public int bitField;

    public int code_;

    public long startTime_;

    public int retryCount_;

    public long endTime_;

    /**
     * Starts as the shared empty map, which cannot be edited; every writer first swaps in a
     * mutable copy.
     */
    public MapFieldLite<String, String> extras_ = MapFieldLite.emptyMapField();
    public String tag_ = "";
    public String logId_ = "";
    /**
     * Set in the constructor to the shared empty list; writers check isModifiable and copy before
     * adding, as with extras_.
     */
    public Internal.ProtobufList<CacheMeta> items_;
    public int priority_;

    @SuppressWarnings("unchecked")
    public ReportMessage() {
        this.items_ = emptyProtobufList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        // Each case handles one operation the library selects by ordinal; an ordinal with no case
        // throws UnsupportedOperationException, so the cases must follow the library's operation
        // order.
        switch (method.ordinal()) {
            case 0: {
                return DEFAULT_INSTANCE;
            }
            case 1: {
                // merges the fields of another message into this one
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                ReportMessage other = (ReportMessage) arg1;
                // Each visit call gets a presence flag per side, true when the value is non-zero
                // or non-empty; when merging, a zero or empty value in other therefore never
                // overwrites a set one.
                code_ = visitor.visitInt(code_ != 0, code_, other.code_ != 0, other.code_);
                startTime_ = visitor.visitLong(startTime_ != 0L, startTime_, other.startTime_ != 0L, other.startTime_);
                retryCount_ = visitor.visitInt(retryCount_ != 0, retryCount_, other.retryCount_ != 0, other.retryCount_);
                endTime_ = visitor.visitLong(endTime_ != 0L, endTime_, other.endTime_ != 0L, other.endTime_);
                tag_ = visitor.visitString(!tag_.isEmpty(), tag_, !other.tag_.isEmpty(), other.tag_);
                logId_ = visitor.visitString(!logId_.isEmpty(), logId_, !other.logId_.isEmpty(), other.logId_);
                // Maps and lists are combined by the visitor rather than replaced; in a merge,
                // other's extras and items are added to this message's.
                extras_ = visitor.visitMap(extras_, other.extras_);
                items_ = visitor.visitList(items_, other.items_);
                priority_ = visitor.visitInt(priority_ != 0, priority_, other.priority_ != 0, other.priority_);
                // Only a real merge folds in the other's bits; other visitors leave bitField as it
                // is.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    bitField |= other.bitField;
                }
                return this;
            }
            case 2: {
                // reads the fields from the input stream
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is the field number times eight plus the wire type: 8 is field 1
                        // as a varint, 42 is field 5 (5 × 8 + 2) length-delimited, 66 is field 8
                        // (8 × 8 + 2).
                        int fieldTag = input.readTag();
                        switch (fieldTag) {
                            // A tag of 0 means the input has ended, which stops the loop.
                            case 0:
                                done = true;
                                break;
                            case 8:
                                code_ = input.readInt32();
                                break;
                            case 16:
                                startTime_ = input.readInt64();
                                break;
                            case 24:
                                retryCount_ = input.readInt32();
                                break;
                            case 32:
                                endTime_ = input.readInt64();
                                break;
                            case 42:
                                tag_ = input.readStringRequireUtf8();
                                break;
                            case 50:
                                logId_ = input.readStringRequireUtf8();
                                break;
                            case 58:
                                // The map may still be the shared empty one, so it is copied
                                // before the first entry is parsed into it; later entries reuse
                                // the copy, and a repeated key keeps the last value read.
                                if (!extras_.isMutable()) {
                                    extras_ = extras_.mutableCopy();
                                }
                                MapEntryDefaults.INSTANCE.parseInto(extras_, input, registry);
                                break;
                            case 66: {
                                if (!items_.isModifiable()) {
                                    items_ = GeneratedMessageLite.mutableCopy(items_);
                                }
                                // Each tag-66 occurrence is one nested CacheMeta, appended in
                                // stream order; a scalar field seen twice keeps only its last
                                // value.
                                CacheMeta item = input.readMessage(CacheMeta.DEFAULT_INSTANCE.getParserForType(), registry);
                                items_.add(item);
                                break;
                            }
                            case 72:
                                priority_ = input.readInt32();
                                break;
                            default:
                                // Fields with no case here are skipped and not kept; skipField
                                // returns false at an end-group tag, which also ends the loop.
                                if (!input.skipField(fieldTag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        // Rethrown unchecked with this partly filled message attached, so whatever
                        // was read before the error stays reachable.
                        throw new RuntimeException(ex.setUnfinishedMessage(this));
                    } catch (IOException ex) {
                        throw new RuntimeException(new InvalidProtocolBufferException(ex.getMessage())
                                .setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            }
            case 3: {
                // Freezes both collections so a built or parsed message can be shared; this is why
                // every writer checks isMutable or isModifiable and copies first.
                extras_.makeImmutable();
                items_.makeImmutable();
                return null;
            }
            case 4: {
                return new ReportMessage();
            }
            case 5: {
                return new Builder();
            }
            case 6: {
                return DEFAULT_INSTANCE;
            }
            case 7: {
                // The unsynchronized read covers the common case; the second read under the lock
                // stops two threads from each creating a parser.
                Parser<ReportMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (ReportMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser =
                                            new GeneratedMessageLite.DefaultInstanceBasedParser<ReportMessage>(
                                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
        }
        throw new UnsupportedOperationException();
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    ReportMessage, Builder> implements MessageLiteOrBuilder {
        /**
         * Starts on the default instance; copyOnWrite in each setter gives the builder its own
         * editable copy before the first change, so the shared default is left untouched.
         */
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public void copyOnWrite() {
            super.copyOnWrite();
        }

        public Builder setTag(String tag) {
            copyOnWrite();
            instance.tag_ = tag;
            return this;
        }

        public Builder setLogId(String logId) {
            copyOnWrite();
            instance.logId_ = logId;
            return this;
        }

        /**
         * Adds on top of existing entries; a key already present takes the new value.
         */
        public Builder addAllExtras(Map<String, String> extras) {
            copyOnWrite();
            ReportMessage message = instance;
            if (!message.extras_.isMutable()) {
                message.extras_ = message.extras_.mutableCopy();
            }
            message.extras_.putAll(extras);
            return this;
        }


        /**
         * Appends an item to the repeated field 8.
         */

        public Builder addItem(
                CacheMeta value) {
            // Items keep insertion order, which is the order writeTo emits them under field 8.
            copyOnWrite();
            ReportMessage message = this.instance;
            if (!message.items_.isModifiable()) {
                message.items_ = GeneratedMessageLite.mutableCopy(message.items_);
            }
            message.items_.add(value);
            return this;
        }

        /**
         * Replaces any value already stored under key.
         */
        public Builder putExtra(String key, String value) {
            copyOnWrite();

            ReportMessage message = this.instance;
            if (!message.extras_.isMutable()) {
                message.extras_ = message.extras_.mutableCopy();
            }
            message.extras_.put(key, value);
            return this;
        }

    }

    static {
        // Built once at class load and frozen, so builders and parsers starting from it see empty
        // collections that cannot be edited.
        DEFAULT_INSTANCE = new ReportMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }


    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // A field equal to its zero value is not written, so a zero code_ and an absent code_ read
        // back the same.
        if (this.code_ != 0) {
            codedOutputStream.writeInt32(1, this.code_);
        }
        if (this.startTime_ != 0L) {
            codedOutputStream.writeInt64(2, this.startTime_);
        }
        if (this.retryCount_ != 0) {
            codedOutputStream.writeInt32(3, this.retryCount_);
        }
        if (this.endTime_ != 0L) {
            codedOutputStream.writeInt64(4, this.endTime_);
        }
        if (!this.tag_.isEmpty()) {
            codedOutputStream.writeString(5, this.tag_);
        }
        if (!this.logId_.isEmpty()) {
            codedOutputStream.writeString(6, this.logId_);
        }
        // Each map entry goes out as its own nested message under field 7, with key and value
        // inside it; map iteration order decides the order of entries on the wire.
        for (Map.Entry<String, String> entry : this.extras_.entrySet()) {
            MapEntryDefaults.INSTANCE.serializeTo(codedOutputStream,
                    7,
                    entry.getKey(),
                    entry.getValue());
        }
        for (int i = 0; i < this.items_.size(); ++i) {
            codedOutputStream.writeMessage(8, this.items_.get(
                    i));
        }
        if (this.priority_ != 0) {
            codedOutputStream.writeInt32(9, this.priority_);
        }
    }

    /**
     * Shared entry codec for the extras map, with string key and value both defaulting to the
     * empty string; parsing, writing and size counting all use it.
     */
    public static final class MapEntryDefaults {
        public static final MapEntryLite<String, String> INSTANCE;

        static {
            WireFormat.FieldType type = WireFormat.FieldType.STRING;
            INSTANCE = MapEntryLite.newDefaultInstance(type, "", type, "");
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet; the result is cached, so fields must
        // not change after the first call.
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }

        // Uses the same conditions as writeTo; if the two disagree, the computed size no longer
        // matches the bytes actually written.
        int b = 0;
        if (this.code_ != 0) {
            // Example: code_ = 150 costs one tag byte plus a two-byte varint, 3 bytes in all; a
            // negative int32 is sign-extended and takes 10 varint bytes.
            b += CodedOutputStream.computeInt32Size(1, this.code_);
        }
        if (this.startTime_ != 0L) {
            b += CodedOutputStream.computeInt64Size(2, this.startTime_);
        }
        if (this.retryCount_ != 0) {
            b += CodedOutputStream.computeInt32Size(3, this.retryCount_);
        }
        if (this.endTime_ != 0L) {
            b += CodedOutputStream.computeInt64Size(4, this.endTime_);
        }
        if (!this.tag_.isEmpty()) {
            b += CodedOutputStream.computeStringSize(5, this.tag_);
        }
        if (!this.logId_.isEmpty()) {
            b += CodedOutputStream.computeStringSize(6, this.logId_);
        }
        for (Map.Entry<String, String> entry : this.extras_.entrySet()) {
            b +=
                    MapEntryDefaults.INSTANCE.computeMessageSize(7, entry.getKey(), entry.getValue());
        }
        // Each item costs its tag byte, a varint holding its length, and the item's own serialized
        // size.
        for (int i2 = 0; i2 < this.items_.size(); ++i2) {
            b += CodedOutputStream.computeMessageSize(8, this.items_.get(
                            i2));
        }
        if (this.priority_ != 0) {
            b += CodedOutputStream.computeInt32Size(9, this.priority_);
        }
        this.memoizedSerializedSize = b;
        return b;
    }
}
