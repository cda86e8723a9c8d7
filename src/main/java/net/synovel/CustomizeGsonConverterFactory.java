package net.synovel;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import m.a0;
import m.l_2;

import okhttp3.c0;
import okhttp3.f0;

/**
 * Converter factory that uses one shared Gson instance for both request and response bodies.
 */
public class CustomizeGsonConverterFactory extends l_2.a {

    public final Gson gson;

    public CustomizeGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public l_2<?, c0> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, a0 retrofit) {
        // The adapter is resolved per call from the declared type, so Gson's own adapter cache
        // decides reuse.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(gson, adapter);
    }

    @Override
    public l_2<f0, ?> b(Type type, Annotation[] annotations, a0 retrofit) {
        // Every response type goes through ResponseBodyConverter, which also inspects error codes
        // before deserialising.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(gson, adapter);
    }
}
