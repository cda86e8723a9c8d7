/*
 * Contract for a converter that writes an object to a Parcel and reads it back.
 */
package cc.dorteza.ipcinvoker.serialization;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Serializer {
    @Nullable
    Object read(@NonNull Parcel in);
    void write(@NonNull Object data, @NonNull Parcel out);
    boolean isValid(@NonNull Object data);
}
