/*
 * Holds a list of longs as a protobuf-lite message with one repeated int64 field, number 1.
 * writeTo emits each value as its own varint record (tag 8), and the parser accepts both that form
 * and packed runs (tag 10). The list starts as a shared, immutable empty list and is swapped for a
 * mutable copy before the first add during parsing or in the Builder. makeImmutable freezes it,
 * and DEFAULT_INSTANCE is frozen when the class loads. CacheMeta uses DEFAULT_INSTANCE as the
 * default value in its field-7 map.
 */
package com.valdanor.pinduoduo.cache.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * 长整型数列表
 */
public final class LongValues extends
        GeneratedMessageLite<LongValues, LongValues.Builder> implements
        MessageLiteOrBuilder {
    /**
     * emptyLongList() is immutable, so every add path copies the list first.
     */
    public LongValues() {
        values = emptyLongList();
    }

    public Internal.LongList values;

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // This fills the size memo before writing; the loop below does not read it.
        getSerializedSize();
        for (int i = 0; i < values.size(); i++) {
            // One tagged varint per element. A negative value takes 10 bytes because int64 uses no
            // zigzag.
            output.writeInt64(1, values.getLong(i));
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        {
            int dataSize = 0;
            // Each element costs its varint length plus 1 tag byte. For example, [1, 300, -1]
            // takes 1 + 2 + 10 = 13 data bytes plus 3 tag bytes, so 16 in all.
            for (int i = 0; i < values.size(); i++) {
                dataSize += CodedOutputStream.computeInt64SizeNoTag(
                        values.getLong(i));
            }
            size += dataSize;
            size += 1 * values.size();
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            // 新建实例
            case 4: {
                return new LongValues();
            }
            // 返回默认实例
            case 0: {
                return DEFAULT_INSTANCE;
            }
            // 冻结列表
            case 3: {
                // Freezing the list makes later adds require a copy first.
                values.makeImmutable();
                return null;
            }
            // 新建 Builder
            case 5: {
                return new Builder(null);
            }
            // 与另一个实例合并
            case 1: {
                Visitor visitor = (Visitor) arg0;
                LongValues other = (LongValues) arg1;
                // Under a merge, the other message's values are appended after this list's.
                values = visitor.visitLongList(values,
                        other.values);
                return this;
            }
            // 从输入流解析，结束后返回默认实例
            case 2: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // A single unpacked varint, the form writeTo produces.
                            case 8: {
                                if (!values.isModifiable()) {
                                    values =
                                            GeneratedMessageLite.mutableCopy(values);
                                }
                                values.addLong(input.readInt64());
                                break;
                            }
                            case 10: {
                                // A packed run has a byte length followed by varints; capacity is
                                // not reserved ahead, because the varint sizes vary.
                                int limit = input.pushLimit(input.readRawVarint32());
                                // The copy happens only when the run has bytes and the list is
                                // still immutable.
                                if (!values.isModifiable() && input.getBytesUntilLimit() > 0) {
                                    values =
                                            GeneratedMessageLite.mutableCopy(values);
                                }
                                
                                for (
                                        ;
                                        input.getBytesUntilLimit() > 0; ) {
                                    // This reads varints up to the limit; a varint that would
                                    // cross the limit throws.
                                    values.addLong(input.readInt64());
                                }
                                
                                // Restores the outer limit so parsing continues after the run.
                                input.popLimit(limit);
                                break;
                            }
                            default: {
                                // Unknown fields are skipped and dropped; an end-group tag ends
                                // the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped because dynamicMethod declares no checked exceptions; the partly
                        // parsed message is attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            }
            // 返回默认实例
            case 6: {
                // The parse case falls through to here once its loop ends, and the parsed values
                // stay in this.
                return DEFAULT_INSTANCE;
            }
            // 懒加载解析器
            case 7: {
                // Double-checked locking on the volatile PARSER, so only the first calls contend
                // for the class lock.
                if (PARSER == null) {
                    synchronized (LongValues.class) {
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

    public static final LongValues DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new LongValues();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static volatile Parser<LongValues> PARSER;

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * LongValues 的构建器
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    LongValues, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * Hands straight to the inherited copy-on-write, with public access.
         */
        @Override
        public void copyOnWrite() {
            super.copyOnWrite();
        }

        /**
         * copyOnWrite runs first so built messages stay unchanged, and then an immutable list is
         * copied before the append.
         */
        public Builder addValues(long value) {
            copyOnWrite();
            LongValues message = instance;
            if (!message.values.isModifiable()) {
                message.values = GeneratedMessageLite.mutableCopy(message.values);
            }
            message.values.addLong(value);
            return this;
        }

        /**
         * Adds the elements one at a time through addValues. A null element throws
         * NullPointerException on unboxing, and the values added before it stay.
         */
        public Builder addAllValues(Iterable<? extends Long> values) {
            for (Long value : values) {
                addValues(value);
            }
            return this;
        }

        /**
         * The marker argument is ignored; the builder case passes null.
         */
        public Builder(ConstructorMarker marker) {
            super(DEFAULT_INSTANCE);
        }
    }

}
