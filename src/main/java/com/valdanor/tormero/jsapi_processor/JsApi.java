/*
 * Names a type for JsApiProcessor's generated map; CLASS retention keeps it from runtime
 * reflection.
 */
package com.valdanor.tormero.jsapi_processor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface JsApi {
    String value();
}
