package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * A report from the native long link, parsed from its JSON: tags, string fields and numeric values.
 */
@Keep
public class TitanTaskReportStructure {
    public Map<String, String> tags;
    public Map<String, String> fileds;
    public Map<String, Long> values;
}
