package com.valdanor.pinduoduo.arch.config.mango.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;

import lib.platform.core.config.impl.mango.util.ConfigVersion;

import java.io.Serializable;

public class LocalConfigVer implements Serializable {

    @SerializedName("cv")
    public String cv;

    @SerializedName("cvv")
    public String cvv;

    @SerializedName("md5")
    public String md5;

    /**
     * Transient, so it is null after deserialization and is rebuilt lazily in getParser.
     */
    public transient Supplier<ConfigVersion> parser = null;


    public LocalConfigVer(String cv, String cvv) {
        this.cv = cv;
        this.cvv = cvv;
    }

    public static LocalConfigVer empty() {
        return new LocalConfigVer("", "");
    }

    public Supplier<ConfigVersion> getParser() {
        if (parser == null) {
            parser = Functions.cache(new Supplier<ConfigVersion>() {
                @Override
                public ConfigVersion get() {
                    // An empty cv, as in empty(), parses as "0"; isValid then depends on how
                    // ConfigVersion treats "0".
                    return TextUtils.isEmpty(cv) ? new ConfigVersion("0") : new ConfigVersion(cv);
                }
            });
        }
        return parser;
    }

    public boolean isValid() {
        return getParser().get() != null && getParser().get().isValid();
    }

    @NonNull
    @Override
    public String toString() {
        return "LocalConfigVer{" +
                "cv='" + cv + '\'' +
                ", cvv=" + cvv +
                '}';
    }

}
