package meco.statistic.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a KVInfo class: where its fields go by default; on a field: where that field goes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ReportType {
    // Kept at run time, so it can be read by reflection.
    ReportEnum value();
}
