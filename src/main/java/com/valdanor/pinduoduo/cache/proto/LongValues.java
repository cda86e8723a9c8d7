package com.valdanor.pinduoduo.cache.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import e.f.a.k_2;
import e.f.a.o;
import e.f.a.r;
import e.f.a.s;

import java.io.IOException;

/**
 * 长整型数列表
 */
public final class LongValues extends
        GeneratedMessageLite<LongValues, LongValues.Builder> implements
        r {
    /**
     * Every instance starts with the shared empty list; mutation paths copy it before appending.
     */
    public LongValues() {
        values = o.b;
    }

    public k_2.d_2 values;

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fills the memoized size before writing, as other message types expect.
        getSerializedSize();
        // Elements are written one by one as unpacked field-1 varints, in list order.
        for (int i = 0; i < ((o) values).d; i++) {
            output.C(1, ((o) values).e(i));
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
            // Each element costs its varint length plus a 1-byte tag. For example, values 1 and
            // 300 take 1+1 and 2+1 bytes, 5 in total. Negative longs take 10 data bytes each.
            for (int i = 0; i < ((o) values).d; i++) {
                dataSize += CodedOutputStream.n(
                        ((o) values).e(i));
            }
            size += dataSize;
            size += 1 * ((o) values).d;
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
                ((e.f.a.c_2) values).a_4 = false;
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
                values = visitor.visitLongList(values,
                        other.values);
                return this;
            }
            // 从输入流解析，结束后返回默认实例
            case 2: {
                e.f.a.f_2 input = (e.f.a.f_2) arg0;
                e.f.a.h_2 extensionRegistry = (e.f.a.h_2) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.r();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Tag 8 is one unpacked varint; tag 10 is a packed block. Both append
                            // to the same list, so either encoding parses.
                            case 8: {
                                if (!((e.f.a.c_2) values).a_4) {
                                    values =
                                            GeneratedMessageLite.mutableCopy(values);
                                }
                                o list = (o) values;
                                list.b(list.d, input.o());
                                break;
                            }
                            case 10: {
                                // The packed block is read within a pushed limit; the old limit is
                                // restored after all its varints are consumed.
                                int limit = input.e(input.n());
                                // The copy is made only when the block is non-empty, so an empty
                                // packed field leaves the shared empty list in place.
                                if (!((e.f.a.c_2) values).a_4 && input.b() > 0) {
                                    values =
                                            GeneratedMessageLite.mutableCopy(values);
                                }
                                
                                for (
                                        ;
                                        input.b() > 0; ) {
                                    o list = (o) values;
                                    list.b(list.d, input.o());
                                }
                                
                                input.i = limit;
                                input.s();
                                break;
                            }
                            default: {
                                if (!input.u(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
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
                // Parsing falls through to here after the loop, so callers get the default
                // instance while this instance holds the data.
                return DEFAULT_INSTANCE;
            }
            // 懒加载解析器
            case 7: {
                // The parser is created once under the class lock. The volatile field makes the
                // unlocked first check valid.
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

    public static volatile s<LongValues> PARSER;

    /**
     * LongValues 的构建器
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    LongValues, Builder> implements
            r {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder(ConstructorMarker marker) {
            super(DEFAULT_INSTANCE);
        }
    }

}
