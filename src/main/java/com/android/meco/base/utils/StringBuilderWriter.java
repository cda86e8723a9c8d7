/*
 * A Writer whose characters accumulate in a StringBuilder, either its own or one passed in by the
 * caller. toString and getBuilder expose what has been written so far. close and flush do nothing,
 * so the writer stays usable after close. write(String) and write(char[],...) ignore null input,
 * while append(null) follows StringBuilder and appends "null".
 */
package com.android.meco.base.utils;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable{


    private static final long serialVersionUID = -146927496096066153L;

    private final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    public StringBuilderWriter(StringBuilder w) {
        // A supplied builder is shared, not copied, so the caller sees each write; a null falls
        // back to a new empty builder.
        this.builder = w != null ?  w : new StringBuilder();
    }

    public StringBuilderWriter(int capacity) {
        this.builder = new StringBuilder(capacity);
    }

    @Override
    public void close() {
        // ignore close
    }

    @Override
    public void flush() {
    }

    public StringBuilder getBuilder() {
        // Returns the live builder, so changes made through it alter what later toString calls
        // return.
        return this.builder;
    }

    @Override
    public String toString() {
        return this.builder.toString();
    }

    @Override
    public void write(String str) {
        if (str != null)
            builder.append(str);
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        if (cbuf != null)
            builder.append(cbuf, off, len);
    }

    @Override
    public Writer append(char value) {
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value) {
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end) {
        builder.append(value, start, end);
        return this;
    }


}
