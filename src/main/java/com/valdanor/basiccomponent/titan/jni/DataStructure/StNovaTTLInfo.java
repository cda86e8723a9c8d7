/*
 * Holds three int values, fg, bg and mobileBg, and flattens them into an Android Parcel as three
 * ints in that order, which the Parcel constructor reads back the same way. toString prints all
 * three.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class StNovaTTLInfo implements Parcelable {
    /**
     * These defaults of 60, 600 and 600 apply only with the no-argument constructor; the other two
     * constructors overwrite all three values.
     */
    public int fg = 60;
    public int bg = 600;
    public int mobileBg = 600;

    public StNovaTTLInfo() { }

    public StNovaTTLInfo(int fg, int bg, int mobileBg) {
        this.fg = fg;
        this.bg = bg;
        this.mobileBg = mobileBg;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StNovaTTLInfo{");
        sb.append("fg=").append(fg);
        sb.append(", bg=").append(bg);
        sb.append(", mobileBg=").append(mobileBg);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fg, bg and mobileBg in the same order the Parcel constructor reads them, so the two
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fg);
        dest.writeInt(this.bg);
        dest.writeInt(this.mobileBg);
    }

    public static final Creator<StNovaTTLInfo> CREATOR =
        new Creator<StNovaTTLInfo>() {
            @Override
            public StNovaTTLInfo createFromParcel(Parcel source) {
                return new StNovaTTLInfo(source);
            }

            @Override
            public StNovaTTLInfo[] newArray(int size) {
                return new StNovaTTLInfo[size];
            }
        };

    public StNovaTTLInfo(Parcel in) {
        this.fg = in.readInt();
        this.bg = in.readInt();
        this.mobileBg = in.readInt();
    }
}
