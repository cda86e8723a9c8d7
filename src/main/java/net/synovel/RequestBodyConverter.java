package net.synovel;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import j.e_2;
import j.e_2$a;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import m.l_2;

import okhttp3.c0;
import okhttp3.y;

/**
 * Serialises a value to a JSON request body encoded as UTF-8.
 */
public final class RequestBodyConverter<T> implements l_2<T, c0> {

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public static final y MEDIA_TYPE = y.a("application/json; charset=UTF-8");
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public c0 a(T value) throws IOException {
        e_2 buffer = new e_2();
        OutputStreamWriter writer = new OutputStreamWriter(new e_2$a(buffer), UTF8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the writer flushes the buffered characters into the buffer; reading the buffer
        // before this would lose the tail.
        jsonWriter.close();
        return c0.create(MEDIA_TYPE, buffer.u());
    }
}
