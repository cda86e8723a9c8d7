package com.valdanor.pinduoduo.arch.config;

/**
 * Told about every remote config change, whichever key it touched.
 */
public interface GlobalListener {
    /**
     * What changed: 1 ab, 2 config, 3 exp.
     */
    @interface Type {
    }

    /**
     * Carries no detail; onValueChanged says what kind of value changed and which key.
     */
    void onChanged();

    void onValueChanged(@Type int type, String key);
}
