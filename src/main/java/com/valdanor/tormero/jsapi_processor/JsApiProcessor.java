package com.valdanor.tormero.jsapi_processor;

import com.google.auto.service.AutoService;
import com.squareup.javapoet.TypeSpec;

import e.o.a.c_2;
import e.o.a.g_2;
import e.o.a.i_2;
import e.o.a.k_2;
import e.o.a.n_2;
import e.o.a.o;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;

/**
 * Generates com.valdanor.tormero.jsapi_factory.JsApiFactory, whose getAllJsApi() maps
 * each @JsApi name to its annotated class.
 */
@SupportedSourceVersion(SourceVersion.RELEASE_8)
@AutoService(Processor.class)
public class JsApiProcessor extends AbstractProcessor {

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        HashSet<String> set = new HashSet<>();
        set.add(JsApi.class.getCanonicalName());
        return set;
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {
        Set<? extends Element> annotatedElement = roundEnvironment.getElementsAnnotatedWith(JsApi.class);
        // A round with no @JsApi classes returns before writing, so JsApiFactory is not created
        // twice.
        if (annotatedElement.isEmpty()) {
            return false;
        }

        i_2.a getAllJsApiMethodBuilder = new i_2.a("getAllJsApi");
        Modifier[] methodModifiers = {Modifier.PUBLIC, Modifier.STATIC};
        n_2.b(methodModifiers, "modifiers == null");
        Collections.addAll(getAllJsApiMethodBuilder.d, methodModifiers);
        k_2 returnType = k_2.h(c_2.h(Map.class), c_2.h(String.class), k_2.h(c_2.h(Class.class), o.h(Object.class)));
        n_2.c(!getAllJsApiMethodBuilder.a.equals("<init>"), "constructor cannot have return type.");
        getAllJsApiMethodBuilder.f = returnType;
        getAllJsApiMethodBuilder.a("$T allJsApi = new $T<>()",
                k_2.h(c_2.h(Map.class), c_2.h(String.class), k_2.h(c_2.h(Class.class), o.h(Object.class))),
                HashMap.class);
        Object[] noArgs = new Object[0];
        // Emits a blank line between the map declaration and the puts.
        getAllJsApiMethodBuilder.i.a("\n", noArgs);

        // If two classes share a name, the put emitted later overwrites the earlier one when
        // getAllJsApi runs.
        for (Element element: annotatedElement) {
            // The cast holds because @Target(TYPE) limits JsApi to types.
            TypeElement klass = (TypeElement)element;
            JsApi jsApi = klass.getAnnotation(JsApi.class);
            getAllJsApiMethodBuilder.a("allJsApi.put($S, $T.class)", jsApi.value(), c_2.j(klass));
        }

        getAllJsApiMethodBuilder.a("return allJsApi");

        TypeSpec.Kind kind = TypeSpec.Kind.CLASS;
        n_2.b("JsApiFactory", "name == null");
        TypeSpec.b_2 jsApiFactoryBuilder = new TypeSpec.b_2(kind, "JsApiFactory", null);
        Modifier[] classModifiers = {Modifier.PUBLIC, Modifier.FINAL};
        n_2.c(jsApiFactoryBuilder.c == null, "forbidden on anonymous types.");
        for (Modifier modifier : classModifiers) {
            n_2.a(modifier != null, "modifiers contain null");
            jsApiFactoryBuilder.f.add(modifier);
        }
        jsApiFactoryBuilder.a(new i_2(getAllJsApiMethodBuilder));
        TypeSpec jsApiFactory = jsApiFactoryBuilder.b();

        n_2.b("com.valdanor.tormero.jsapi_factory", "packageName == null");
        n_2.b(jsApiFactory, "typeSpec == null");
        g_2.b_2 javaFileBuilder = new g_2.b_2("com.valdanor.tormero.jsapi_factory", jsApiFactory, null);
        g_2 javaFile = new g_2(javaFileBuilder, null);
        // A write failure is only printed; compilation continues without JsApiFactory.
        try {
            javaFile.c(processingEnv.getFiler());
        } catch (IOException x) {
            x.printStackTrace();
        }

        // Returning false leaves @JsApi unclaimed, so other processors can still see it.
        return false;
    }
}
