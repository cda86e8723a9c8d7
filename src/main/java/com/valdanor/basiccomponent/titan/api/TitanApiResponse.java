/*
 * Carries the result of a request back across processes: the status code, headers and body, the
 * originating TitanApiRequest, and a TitanDetailModel. It is built through the nested Builder and
 * flattened by writeToParcel, whose order the Parcel constructor mirrors. The request and detail
 * model are nested through their own Parcelable code. As with the request, the body lives either
 * in bodyBytes or in an IpcBuffer, chosen by a flag byte, and getBodyBytes reads whichever one is
 * active.
 */
package com.valdanor.basiccomponent.titan.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.TitanConfigManager;
import com.valdanor.basiccomponent.titan.util.UrlUtils;
import com.valdanor.core.log.Logger;

import app.ipc.buffer.IpcBuffer;

import java.util.ArrayList;
import java.util.HashMap;

public final class TitanApiResponse implements Parcelable {
    private static final String TAG = "TitanApiResponse";

    public static final Creator<TitanApiResponse> CREATOR = new Creator<TitanApiResponse>() {
        @Override
        public TitanApiResponse createFromParcel(Parcel in) {
            return new TitanApiResponse(in);
        }

        @Override
        public TitanApiResponse[] newArray(int size) {
            return new TitanApiResponse[size];
        }
    };
    public final int code;
    @Nullable
    public byte[] bodyBytes;
    public final HashMap<String, ArrayList<String>> headers;
    public final String networkOptExpModelJson;
    public final TitanApiRequest request;
    public final TitanDetailModel titanDetailModel;

    /**
     * Set only through the builder or the Parcel; this class records the flag but never reads it
     * to decode the body.
     */
    public boolean isGizpCompressed = false;
    public boolean isValidResp = true;
    /**
     * Body size recorded by Builder.bodyBytes. It survives withIPCBuffer, which clears bodyBytes
     * but leaves this count alone.
     */
    public int bytesLength;

    public boolean isUseIPCBuffer;
    @Nullable
    public IpcBuffer ipcBuffer;

    public TitanApiResponse(Builder builder) {
        this.request = builder.request;
        this.titanDetailModel = builder.titanDetailModel;
        this.code = builder.code;
        this.networkOptExpModelJson = builder.networkOptExpModelJson;
        this.headers = builder.headers;
        this.isGizpCompressed = builder.isGizpCompressed;
        this.isValidResp = builder.isValidResp;
        this.bytesLength = builder.bytesLength;
        this.bodyBytes = builder.bodyBytes;
        this.ipcBuffer = builder.ipcBuffer;
        this.isUseIPCBuffer = builder.useIPCBuffer;
    }

    public static Builder with() {
        return new Builder();
    }

    public int code() {
        return this.code;
    }

    public TitanApiRequest request() {
        return this.request;
    }

    /**
     * Prefers the IpcBuffer when the flag is on and a buffer is present; otherwise it returns
     * bodyBytes, which may be null.
     */
    @Nullable
    public byte[] getBodyBytes() {
        if (isUseIPCBuffer && ipcBuffer != null) {
            return ipcBuffer.bytes;
        }
        return bodyBytes;
    }

    public int getCode() {
        return this.code;
    }

    public HashMap<String, ArrayList<String>> getHeaders() {
        return this.headers;
    }

    public String getNetworkOptExpModelJson() {
        return this.networkOptExpModelJson;
    }

    public TitanApiRequest getRequest() {
        return this.request;
    }

    public TitanDetailModel getTitanDetailModel() {
        return this.titanDetailModel;
    }

    /**
     * Treats any 2xx code as success: 204 passes, while 199 and 304 fail. The builder's default
     * code of -1 also fails.
     */
    public boolean isSuccessful() {
        int code = this.code;
        return 200 <= code && code < 300;
    }

    /**
     * Leaves out the body and the detail model. The nested request prints through its own
     * toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TitanApiResponse{code=");
        sb.append(this.code);
        sb.append(", headers=");
        sb.append(this.headers);
        sb.append(", request=");
        sb.append(this.request);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Write order is the wire format and must match the Parcel constructor step for step. The
     * request goes first, and its own writeToParcel runs nested inside this parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.request, flags);
        dest.writeParcelable(this.titanDetailModel, flags);
        dest.writeInt(this.code);
        dest.writeString(this.networkOptExpModelJson);
        dest.writeMap(this.headers);
        dest.writeByte((byte) (this.isGizpCompressed ? 1 : 0));
        dest.writeByte((byte) (this.isValidResp ? 1 : 0));
        // Sent separately from the body, so the count is available even when the body travels as
        // an IpcBuffer.
        dest.writeInt(this.bytesLength);
        dest.writeByte((byte) (this.isUseIPCBuffer ? 1 : 0));
        if (this.isUseIPCBuffer) {
            dest.writeParcelable(this.ipcBuffer, flags);
        } else {
            dest.writeByteArray(this.bodyBytes);
        }
    }

    /**
     * readParcelable returns null wherever null was written, so request and titanDetailModel may
     * be null after this.
     */
    public TitanApiResponse(Parcel in) {
        this.isGizpCompressed = false;
        this.isValidResp = true;
        this.request = (TitanApiRequest) in.readParcelable(TitanApiRequest.class.getClassLoader());
        this.titanDetailModel = (TitanDetailModel) in.readParcelable(TitanDetailModel.class.getClassLoader());
        this.code = in.readInt();
        this.networkOptExpModelJson = in.readString();
        this.headers = in.readHashMap(HashMap.class.getClassLoader());
        this.isGizpCompressed = in.readByte() != 0;
        this.isValidResp = in.readByte() != 0;
        this.bytesLength = in.readInt();
        this.isUseIPCBuffer = in.readByte() != 0;
        if (this.isUseIPCBuffer) {
            this.ipcBuffer = (IpcBuffer) in.readParcelable(IpcBuffer.class.getClassLoader());
        } else {
            this.bodyBytes = in.createByteArray();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defaults are code -1, a valid and uncompressed response, empty headers, no request and no
     * body.
     */
    public static class Builder {
        public int bytesLength;
        @Nullable
        public TitanApiRequest request;
        public TitanDetailModel titanDetailModel;
        public int code = -1;
        public boolean isGizpCompressed = false;
        public boolean isValidResp = true;
        @Nullable
        public byte[] bodyBytes;
        public HashMap<String, ArrayList<String>> headers = new HashMap<>();
        public String networkOptExpModelJson = "";
        public IpcBuffer ipcBuffer;
        public boolean useIPCBuffer = false;

        public Builder() {
        }

        /**
         * Copies every field, including the IPC state, so calling build() on an unchanged copy
         * yields an equivalent response. The header map is shared with the original.
         */
        public Builder(TitanApiResponse response) {
            this.request = response.request;
            this.titanDetailModel = response.titanDetailModel;
            this.code = response.code;
            this.networkOptExpModelJson = response.networkOptExpModelJson;
            this.headers = response.headers;
            this.isGizpCompressed = response.isGizpCompressed;
            this.isValidResp = response.isValidResp;
            this.bytesLength = response.bytesLength;
            this.bodyBytes = response.bodyBytes;
            this.ipcBuffer = response.ipcBuffer;
            this.useIPCBuffer = response.isUseIPCBuffer;
        }

        /**
         * Keeps bytesLength in step with the array: null gives 0, and a 512-byte array gives 512.
         * Assigning the public bodyBytes field directly skips this.
         */
        public Builder bodyBytes(byte[] bodyBytes) {
            this.bodyBytes = bodyBytes;
            if (bodyBytes != null) {
                this.bytesLength = bodyBytes.length;
            } else {
                this.bytesLength = 0;
            }
            return this;
        }

        /**
         * A missing request is logged but not rejected.
         */
        public TitanApiResponse build() {
            if (this.request == null) {
                Logger.e(TitanApiResponse.TAG, "TitanApiResponse request null.");
            }
            return new TitanApiResponse(this);
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        /**
         * A null map leaves the current headers untouched. Otherwise the headers are replaced by a
         * copy that drops null or empty keys and null values.
         */
        public Builder headers(@Nullable HashMap<String, ArrayList<String>> map) {
            if (map != null) {
                HashMap<String, ArrayList<String>> headers = new HashMap<>();
                for (String key : map.keySet()) {
                    if (!TextUtils.isEmpty(key) && map.get(key) != null) {
                        headers.put(key, new ArrayList<>(map.get(key)));
                    }
                }
                this.headers = headers;
            }
            return this;
        }

        public Builder isGizpCompressed(boolean isGizpCompressed) {
            this.isGizpCompressed = isGizpCompressed;
            return this;
        }

        public Builder isValidResp(boolean isValidResp) {
            this.isValidResp = isValidResp;
            return this;
        }

        public Builder networkOptExpModelJson(@NonNull String networkOptExpModelJson) {
            this.networkOptExpModelJson = networkOptExpModelJson;
            return this;
        }

        public Builder removeHeader(String name) {
            this.headers.remove(name);
            return this;
        }

        public Builder request(TitanApiRequest request) {
            this.request = request;
            return this;
        }

        public Builder titanDetailModel(TitanDetailModel titanDetailModel) {
            this.titanDetailModel = titanDetailModel;
            return this;
        }

        /**
         * Needs both a body and a request, because the buffer is named from the request url; for
         * example, a path of /api/user/info gives resp_api_user_info. If either is missing,
         * nothing changes. Call it after bodyBytes() so that bytesLength is already recorded.
         */
        public Builder withIPCBuffer() {
            if (!(this.bodyBytes == null || this.request == null)) {
                String path = UrlUtils.getPathFromUrl(this.request.getUrl());
                String namepath = "";
                if (path != null) {
                    namepath = path.replaceFirst("/", "").replaceAll("/", "_");
                }
                this.ipcBuffer = new IpcBuffer("resp_" + namepath, this.bodyBytes, TitanConfigManager.getIPCBufferThresholdValue());
                this.useIPCBuffer = true;
                this.bodyBytes = null;
            }
            return this;
        }
    }
}
