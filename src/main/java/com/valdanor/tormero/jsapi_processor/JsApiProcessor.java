/*
 * Annotation processor that collects every type marked @JsApi in a round and writes one factory
 * class whose static method returns a fresh HashMap from each annotation value to its class. The
 * code is built with JavaPoet: a method builder gets the map declaration, one put per element and
 * a return, and is then wrapped in a public final class and written through the Filer.
 */
package com.valdanor.tormero.jsapi_processor;

import com.google.auto.service.AutoService;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.io.IOException;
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
        // Rounds without @JsApi types, such as the one that compiles the generated factory, end
        // here and write nothing.
        if (annotatedElement.isEmpty()) {
            return false;
        }

        MethodSpec.Builder getAllJsApiMethodBuilder = MethodSpec.methodBuilder("getAllJsApi")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC);
        TypeName returnType = ParameterizedTypeName.get(ClassName.get(Map.class), ClassName.get(String.class),
                ParameterizedTypeName.get(ClassName.get(Class.class), WildcardTypeName.subtypeOf(Object.class)));
        getAllJsApiMethodBuilder.returns(returnType);
        getAllJsApiMethodBuilder.addStatement("$T allJsApi = new $T<>()", returnType, HashMap.class);
        getAllJsApiMethodBuilder.addCode("\n");

        for (Element element: annotatedElement) {
            // The cast holds because @JsApi targets types only.
            TypeElement klass = (TypeElement)element;
            JsApi jsApi = klass.getAnnotation(JsApi.class);
            // $S quotes the name and $T imports the class, so @JsApi("share") on a class ShareApi
            // emits allJsApi.put("share", ShareApi.class); with a repeated name, the class from
            // the later put stays in the map.
            getAllJsApiMethodBuilder.addStatement("allJsApi.put($S, $T.class)", jsApi.value(), ClassName.get(klass));
        }

        getAllJsApiMethodBuilder.addStatement("return allJsApi");

        TypeSpec jsApiFactory = TypeSpec.classBuilder("JsApiFactory")
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
                .addMethod(getAllJsApiMethodBuilder.build())
                .build();

        JavaFile javaFile = JavaFile.builder("com.valdanor.tormero.jsapi_factory", jsApiFactory).build();
        try {
            javaFile.writeTo(processingEnv.getFiler());
        } catch (IOException x) {
            // A write failure is only printed, so compilation goes on without the factory.
            x.printStackTrace();
        }

        // Returning false leaves @JsApi unclaimed, so other processors may still see it.
        return false;
    }
}
