package com.valdanor.pinduoduo.crash.proto;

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
 * Lite protobuf message. Field 1 holds repeated CrashItem; fields 2 and 4 are string maps; field 3
 * maps strings to floats.
 */
public final class CrashReportBatch extends GeneratedMessageLite<CrashReportBatch, CrashReportBatch.Builder> implements r {
    public static final CrashReportBatch DEFAULT_INSTANCE = new CrashReportBatch();
    /**
     * Starts as a shared empty list. Writers must take a mutable copy before adding to it.
     */
    public k_2.e_2<CrashItem> crashItems = (k_2.e_2<CrashItem>) (k_2.e_2) t.b;

    static {
        // Freezes the shared default so builders copy it before they write.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public CrashReportBatch() {
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        for (int i = 0; i < crashItems.size(); i++) {
            codedOutputStream.writeMessage(1, this.crashItems.get(i));
        }

        for (Map.Entry<String, String> entry : this.labels.entrySet()) {
            LabelMapDefaults.defaultEntry.d(codedOutputStream, 2, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Float> entry : this.scores.entrySet()) {
            ScoreMapDefaults.defaultEntry.d(codedOutputStream, 3, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : this.extras.entrySet()) {
            ExtraMapDefaults.defaultEntry.d(codedOutputStream, 4, entry.getKey(), entry.getValue());
        }

    }

    @Override
    public int getSerializedSize() {
        // The size is memoized. -1 means not yet computed, so a message changed after the first
        // call reports a stale size.
        int _size_ = memoizedSerializedSize;
        if (_size_ != -1) {
            return _size_;
        }
        _size_ = 0;

        for (int i = 0; i < crashItems.size(); i++) {
            _size_ += CodedOutputStream.computeMessageSize(1, this.crashItems.get(i));
        }

        for (Map.Entry<String, String> entry : this.labels.entrySet()) {
            _size_ += LabelMapDefaults.defaultEntry.a(2, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Float> entry : this.scores.entrySet()) {
            _size_ += ScoreMapDefaults.defaultEntry.a(3, entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : this.extras.entrySet()) {
            _size_ += ExtraMapDefaults.defaultEntry.a(4, entry.getKey(), entry.getValue());
        }

        memoizedSerializedSize = _size_;
        return _size_;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {
                return new CrashReportBatch();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                ((e.f.a.c_2) crashItems).a_4 = false;
                labels.makeImmutable();
                scores.makeImmutable();
                extras.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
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
                e.f.a.f_2 input = (e.f.a.f_2) arg0;
                e.f.a.h_2 extensionRegistry = (e.f.a.h_2) arg1;
                boolean done = false;

                while (!done) {
                    try {
                        int tag = input.r();
                        // Tag = field << 3 | wire type. 10, 18, 26 and 34 are fields 1 to 4 as
                        // length-delimited, and 0 means end of input.
                        switch (tag) {
                            case 0: {
                                done = true;
                                break;
                            }
                            case 10: {
                                // Copies the list before the first add when it is the frozen
                                // shared instance.
                                if (!((e.f.a.c_2) crashItems).a_4) {
                                    crashItems = GeneratedMessageLite.mutableCopy(crashItems);
                                }

                                crashItems.add(input.i(CrashItem.DEFAULT_INSTANCE.getParserForType(), extensionRegistry));
                                break;
                            }
                            case 18: {
                                if (!labels.isMutable()) {
                                    labels = labels.mutableCopy();
                                }

                                LabelMapDefaults.defaultEntry.c(labels, input, extensionRegistry);
                                break;
                            }
                            case 26: {
                                if (!scores.isMutable()) {
                                    scores = scores.mutableCopy();
                                }

                                ScoreMapDefaults.defaultEntry.c(scores, input, extensionRegistry);
                                break;
                            }
                            case 34: {
                                if (!extras.isMutable()) {
                                    extras = extras.mutableCopy();
                                }

                                ExtraMapDefaults.defaultEntry.c(extras, input, extensionRegistry);
                                break;
                            }
                            default: {
                                // Unknown tags are skipped. Parsing stops when the skip reports
                                // end of group or input.
                                if (!input.u(tag)) {
                                    done = true;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors are rethrown unchecked, carrying the partly parsed message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                    }
                }

                break;
            }
            case GET_DEFAULT_INSTANCE: {
                break;
            }
            case GET_PARSER: {
                // Double-checked lazy creation. PARSER is volatile, so publication is visible to
                // other threads.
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

    public MapFieldLite<String, String> labels = MapFieldLite.emptyMapField();
    public MapFieldLite<String, Float> scores = MapFieldLite.emptyMapField();
    public MapFieldLite<String, String> extras = MapFieldLite.emptyMapField();

    public static final class LabelMapDefaults {
        public static final p<String, String> defaultEntry;

        static {
            WireFormat.FieldType valueStringType = WireFormat.FieldType.STRING;
            defaultEntry = new p<>(valueStringType, "", valueStringType, "");
        }
    }

    public static final class ScoreMapDefaults {
        public static final p<String, Float> defaultEntry;

        static {
            WireFormat.FieldType keyStringType = WireFormat.FieldType.STRING;
            WireFormat.FieldType valueFloatType = WireFormat.FieldType.FLOAT;
            Float defaultValue = 0.0F;
            defaultEntry = new p<>(keyStringType, "", valueFloatType, defaultValue);
        }
    }

    public static final class ExtraMapDefaults {
        public static final p<String, String> defaultEntry;

        static {
            WireFormat.FieldType valueStringType = WireFormat.FieldType.STRING;
            defaultEntry = new p<>(valueStringType, "", valueStringType, "");
        }
    }

    public static volatile s<CrashReportBatch> PARSER;

    public static final class Builder extends GeneratedMessageLite.Builder<CrashReportBatch, Builder> implements r {
        public Builder() {
            super(CrashReportBatch.DEFAULT_INSTANCE);
        }

        public Builder addCrashItems(CrashItem value) {
            // Copies the shared instance before the write so the default stays unchanged.
            copyOnWrite();
            CrashReportBatch batch = instance;
            if (!((e.f.a.c_2) batch.crashItems).a_4) {
                batch.crashItems = GeneratedMessageLite.mutableCopy(batch.crashItems);
            }
            batch.crashItems.add(value);
            return this;
        }

        /**
         * Same as the no-arg constructor; the marker argument is ignored.
         */
        public Builder(PlaceholderMessage marker) {
            super(CrashReportBatch.DEFAULT_INSTANCE);
        }
    }
}
