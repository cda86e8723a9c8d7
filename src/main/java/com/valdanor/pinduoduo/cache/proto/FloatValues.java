/*
 * Holds a list of floats as a protobuf-lite message with one repeated field, number 1. writeTo
 * emits each float as its own fixed32 record (tag 13), and the parser accepts both that form and
 * packed runs (tag 10). The list starts as a shared, immutable empty list and is copied to a
 * mutable one before the first add, whether during parsing or in the Builder. makeImmutable
 * freezes it, and DEFAULT_INSTANCE is frozen when the class loads. CacheMeta uses DEFAULT_INSTANCE
 * as the default value in its field-8 map.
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
 * 浮点数列表
 */
public final class FloatValues extends
        GeneratedMessageLite<FloatValues, FloatValues.Builder> implements
        MessageLiteOrBuilder {
    /**
     * emptyFloatList() returns an immutable empty list, which every add path copies first.
     */
    public FloatValues() {
        values = emptyFloatList();
    }

    public Internal.FloatList values;

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // This fills the size memo before writing; the write loop itself does not use the value.
        getSerializedSize();
        for (int i = 0; i < values.size(); i++) {
            // floatToRawIntBits keeps the exact bit pattern, NaN payloads included, so values
            // round-trip bit for bit.
            output.writeFixed32(1,
                    Float.floatToRawIntBits(values.getFloat(i)));
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        int dataSize = 0;
        // Each float costs 4 data bytes plus 1 tag byte, and there is no length prefix because the
        // records are unpacked. For example, three floats take 12 + 3 = 15 bytes.
        dataSize = 4 * values.size();
        size += dataSize;
        size += 1 * values.size();

        memoizedSerializedSize = size;
        return size;
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            // 新建实例
            case 4: {
                return new FloatValues();
            }
            // 返回默认实例
            case 0: {
                return DEFAULT_INSTANCE;
            }
            // 冻结列表
            case 3: {
                // Freezing the list makes later adds fail unless the list is copied first.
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
                FloatValues other = (FloatValues) arg1;
                // Under a merge, the other message's floats are appended after this list's.
                values = visitor.visitFloatList(values,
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
                            case 10: {
                                // In a packed run, a varint byte length comes before the floats.
                                int length = input.readRawVarint32();
                                int limit = input.pushLimit(length);

                                // 打包编码：按剩余字节数预留容量
                                if (!values.isModifiable() && input.getBytesUntilLimit() > 0) {
                                    values = values.mutableCopyWithCapacity(values.size() + length / 4);
                                }
                                
                                for (
                                        ;
                                        input.getBytesUntilLimit() > 0; ) {
                                    // readFloat takes 4 bytes, so a run length that is not a
                                    // multiple of 4 makes the last read go past the limit and
                                    // throw.
                                    values.addFloat(input.readFloat());
                                }
                                
                                // This restores the outer limit so reading continues after the
                                // run.
                                input.popLimit(limit);
                                break;
                            }
                            case 13: {
                                // A single unpacked float, the form writeTo produces.
                                if (!values.isModifiable()) {
                                    values =
                                            GeneratedMessageLite.mutableCopy(values);
                                }
                                values.addFloat(input.readFloat());
                                break;
                            }
                            default: {
                                // Unknown fields are skipped and dropped; an end-group tag stops
                                // the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped because dynamicMethod declares no checked exceptions; the partly
                        // parsed message goes along with it.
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
                // The parse case falls through to here after its loop, and the parsed values stay
                // in this.
                return DEFAULT_INSTANCE;
            }
            // 懒加载解析器
            case 7: {
                // Double-checked locking on the volatile PARSER, so only the first calls take the
                // class lock.
                if (PARSER == null) {
                    synchronized (FloatValues.class) {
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

    public static final FloatValues DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new FloatValues();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static volatile Parser<FloatValues> PARSER;

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * FloatValues 的构建器
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    FloatValues, Builder> implements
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
         * Copies once and then unboxes each element. A null element throws NullPointerException,
         * and the elements added before it stay.
         */
        public Builder addAllValues(Iterable<? extends Float> values) {
            copyOnWrite();
            FloatValues message = instance;
            if (!message.values.isModifiable()) {
                message.values = GeneratedMessageLite.mutableCopy(message.values);
            }
            for (Float value : values) {
                message.values.addFloat(value);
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
