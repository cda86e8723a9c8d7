/*
 * Holds a stored config version (cv, cvv, md5) and parses cv into a CvInfo on demand. getParser
 * wraps the parse in a Functions.cache supplier kept in the transient parser field, and isValid
 * reads that parsed value; equals and hashCode compare only cv and cvv, leaving md5 out.
 */
package com.valdanor.pinduoduo.arch.config.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;

import com.valdanor.pinduoduo.apollo.cost.CvInfo;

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
    public transient Supplier<CvInfo> parser = null;


    /**
     * md5 is not set here and stays null unless assigned later.
     */
    public LocalConfigVer(String cv, String cvv) {
        this.cv = cv;
        this.cvv = cvv;
    }

    public static LocalConfigVer empty() {
        return new LocalConfigVer("", "");
    }

    public Supplier<CvInfo> getParser() {
        // A null parser means first use or a freshly deserialized object, since the field is
        // transient.
        if (parser == null) {
            parser = Functions.cache(new Supplier<CvInfo>() {
                @Override
                public CvInfo get() {
                    // An empty cv, as in empty(), parses as "0"; isValid then depends on how
                    // CvInfo treats "0".
                    return TextUtils.isEmpty(cv) ? new CvInfo("0") : new CvInfo(cv);
                }
            });
        }
        return parser;
    }

    public boolean isValid() {
        // The null check runs before CvInfo.isValid, so a null parse result gives false.
        return getParser().get() != null && getParser().get().isValid();
    }

    /**
     * Two versions are equal when cv and cvv match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalConfigVer)) {
            return false;
        }
        LocalConfigVer other = (LocalConfigVer) o;
        return TextUtils.equals(cv, other.cv) && TextUtils.equals(cvv, other.cvv);
    }

    @Override
    public int hashCode() {
        // A null field counts as 0, matching TextUtils.equals treating two nulls as equal; both
        // null gives 0.
        return (cv == null ? 0 : cv.hashCode()) * 31 + (cvv == null ? 0 : cvv.hashCode());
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
