/*
 * Describes one outgoing HTTP-style call and carries it across process boundaries as a Parcelable.
 * Callers assemble it through the nested Builder, which supplies defaults (GET, empty strings, an
 * empty header map and preload list) and can move the body into an IpcBuffer; the constructor then
 * copies the builder's fields once. When sent through a Parcel, writeToParcel and the Parcel
 * constructor must agree field by field on order. The body travels either as a raw byte array or
 * as the IpcBuffer, chosen by one flag byte, and getBodyBytes hides that choice from readers.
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
import java.util.List;
import java.util.Map;

public final class TitanApiRequest implements Parcelable {
    private static final String TAG = "TitanApiRequest";

    /**
     * Rebuilds a request on the receiving side by delegating to the Parcel constructor, so the
     * read order lives there.
     */
    public static final Creator<TitanApiRequest> CREATOR = new Creator<TitanApiRequest>() {
        @Override
        public TitanApiRequest createFromParcel(Parcel in) {
            return new TitanApiRequest(in);
        }

        @Override
        public TitanApiRequest[] newArray(int size) {
            return new TitanApiRequest[size];
        }
    };
    public static final String CONTENT_TYPE = "Content-Type";

    public static final String OCTET_STREAM = "application/octet-stream";
    public final String url;
    public final String method;
    /**
     * Maps each header name to all of its values, so one name can carry several values.
     */
    public final HashMap<String, ArrayList<String>> headers;
    public final String sourceProcess;
    public final boolean waitLongLink;
    public final String shardKey;
    public final String shardValue;
    public final String shardBizUnit;
    public final ArrayList<String> preLoadBizList;
    public final String networkOptExpModelJson;

    /**
     * Fixed at construction. It decides both where getBodyBytes reads from and which body form
     * writeToParcel emits.
     */
    public final boolean isUseIPCBuffer;
    @Nullable
    public IpcBuffer ipcBuffer;
    /**
     * Null when the body was moved into ipcBuffer, or when no body or an empty body was set.
     */
    public byte[] bodyBytes;

    public TitanApiRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.sourceProcess = builder.sourceProcess;
        this.networkOptExpModelJson = builder.networkOptExpModelJson;
        this.headers = builder.headers;
        this.bodyBytes = builder.bodyBytes;
        this.waitLongLink = builder.waitLongLink;
        this.shardKey = builder.shardKey;
        this.shardValue = builder.shardValue;
        this.shardBizUnit = builder.shardBizUnit;
        this.preLoadBizList = builder.preLoadBizList;
        this.isUseIPCBuffer = builder.useIPCBuffer;
        this.ipcBuffer = builder.ipcBuffer;
    }

    public static Builder with() {
        return new Builder();
    }

    /**
     * Returns the buffer's bytes only when the IPC flag is on and a buffer exists. Otherwise it
     * falls back to bodyBytes, which may be null for a request without a body.
     */
    public byte[] getBodyBytes() {
        if (isUseIPCBuffer && ipcBuffer != null) {
            return ipcBuffer.bytes;
        }
        return bodyBytes;
    }

    public HashMap<String, ArrayList<String>> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public String getNetworkOptExpModelJson() {
        return networkOptExpModelJson;
    }

    public List<String> getPreLoadBizList() {
        return preLoadBizList;
    }

    public String getShardBizUnit() {
        return shardBizUnit;
    }

    public String getShardKey() {
        return shardKey;
    }

    public String getShardValue() {
        return shardValue;
    }

    public String getSourceProcess() {
        return sourceProcess;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUseIPCBuffer() {
        return isUseIPCBuffer;
    }

    public boolean isWaitLongLink() {
        return waitLongLink;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TitanApiRequest{url='");
        sb.append(this.url).append('\'').append(", method='");
        sb.append(this.method).append('\'').append(", sourceProcess='");
        sb.append(this.sourceProcess).append('\'').append(", waitLongLink=");
        sb.append(this.waitLongLink);
        sb.append(", headers=");
        sb.append(this.headers);
        sb.append(", shardKey=");
        sb.append(this.shardKey);
        sb.append(", shardValue=");
        sb.append(this.shardValue);
        sb.append(", shardBizUnit=");
        sb.append(this.shardBizUnit);
        sb.append(", preLoadBizList=");
        sb.append(this.preLoadBizList);
        sb.append(", networkOptExpModelJson=");
        sb.append(this.networkOptExpModelJson);
        sb.append(", isUseIPCBuffer=");
        sb.append(this.isUseIPCBuffer);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Field order here is the wire format. The Parcel constructor reads the same sequence, so
     * adding or moving a field means changing both places, or every later read lands on the wrong
     * bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.method);
        dest.writeString(this.sourceProcess);
        dest.writeString(this.networkOptExpModelJson);
        dest.writeString(this.shardKey);
        dest.writeString(this.shardValue);
        dest.writeString(this.shardBizUnit);
        dest.writeStringList(this.preLoadBizList);
        dest.writeInt(this.waitLongLink ? 1 : 0);
        dest.writeMap(this.headers);
        // A null body is written as length 0.
        int bodyLen = 0;
        if (this.bodyBytes != null) {
            bodyLen = this.bodyBytes.length;
        }
        dest.writeInt(bodyLen);
        // Flag byte that tells the reader which of the two body forms follows.
        dest.writeByte((byte) (this.isUseIPCBuffer ? 1 : 0));
        if (this.isUseIPCBuffer) {
            dest.writeParcelable(ipcBuffer, flags);
        } else {
            // Parcel writes a null array as a -1 length marker, which createByteArray turns back
            // into null.
            dest.writeByteArray(this.bodyBytes);
        }
    }

    public TitanApiRequest(Parcel in) {
        this.url = in.readString();
        this.method = in.readString();
        this.sourceProcess = in.readString();
        this.networkOptExpModelJson = in.readString();
        this.shardKey = in.readString();
        this.shardValue = in.readString();
        this.shardBizUnit = in.readString();
        this.preLoadBizList = in.createStringArrayList();
        this.waitLongLink = in.readInt() == 1;
        this.headers = in.readHashMap(HashMap.class.getClassLoader());
        // body length, written for information only
        in.readInt();
        this.isUseIPCBuffer = in.readByte() != 0;
        // Only one of ipcBuffer or bodyBytes is read, mirroring the branch in writeToParcel; the
        // other stays null.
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
     * Mutable collector whose public fields can also be set directly. url has no default and stays
     * null until url() is called.
     */
    public static class Builder {
        @Nullable
        public byte[] bodyBytes;
        public String method = "GET";
        public String sourceProcess = "";
        public boolean waitLongLink = false;
        public boolean multiset = false;
        public HashMap<String, ArrayList<String>> headers = new HashMap<>();
        public String networkOptExpModelJson = "";
        public String shardKey = "";
        public String shardValue = "";
        public String shardBizUnit = "";
        public ArrayList<String> preLoadBizList = new ArrayList<>();
        public boolean useIPCBuffer;
        public String url;
        public IpcBuffer ipcBuffer;

        public Builder() {
        }

        /**
         * Copies the plain fields and the body bytes of an existing request so that a modified
         * copy can be built. The header map and preload list are shared with the original, not
         * copied.
         */
        public Builder(TitanApiRequest request) {
            this.url = request.url;
            this.method = request.method;
            this.sourceProcess = request.sourceProcess;
            this.networkOptExpModelJson = request.networkOptExpModelJson;
            this.shardKey = request.shardKey;
            this.shardValue = request.shardValue;
            this.shardBizUnit = request.shardBizUnit;
            this.preLoadBizList = request.preLoadBizList;
            this.waitLongLink = request.waitLongLink;
            this.bodyBytes = request.bodyBytes;
            this.headers = request.headers;
        }

        /**
         * An empty url is only logged, not rejected, so build always returns a request.
         */
        public TitanApiRequest build() {
            if (TextUtils.isEmpty(this.url)) {
                Logger.e(TitanApiRequest.TAG, "url is empty when build!");
            }
            return new TitanApiRequest(this);
        }

        public Builder get() {
            this.method = "GET";
            return this;
        }

        /**
         * Replaces any earlier headers rather than merging with them. Each value list is copied
         * into a new ArrayList, and entries with a null or empty key or a null value are dropped;
         * for example {"A":["1"], "":["x"], "B":null} keeps only A.
         */
        public Builder headers(@NonNull Map<String, List<String>> map) {
            HashMap<String, ArrayList<String>> headers = new HashMap<>();
            for (String key : map.keySet()) {
                if (!TextUtils.isEmpty(key) && map.get(key) != null) {
                    headers.put(key, new ArrayList<>(map.get(key)));
                }
            }
            this.headers = headers;
            return this;
        }

        public Builder multiset(boolean newMultiset) {
            this.multiset = newMultiset;
            return this;
        }

        public Builder networkOptExpModelJson(@NonNull String networkOptExpModelJson) {
            this.networkOptExpModelJson = networkOptExpModelJson;
            return this;
        }

        /**
         * Switches the method to POST even when the body is null or empty. Only a non-empty string
         * is converted, with the platform default charset, and handed to postBodyBytesArray.
         */
        public Builder post(String body) {
            this.method = "POST";
            if (!TextUtils.isEmpty(body)) {
                postBodyBytesArray(body.getBytes());
            }
            return this;
        }

        /**
         * Stores a zero-length array as null. An empty body and no body then look the same to
         * getBodyBytes and to the Parcel, which writes length 0 in both cases.
         */
        public Builder postBodyBytesArray(byte[] bodyBytes) {
            this.method = "POST";
            this.bodyBytes = bodyBytes;
            if (bodyBytes != null && bodyBytes.length == 0) {
                this.bodyBytes = null;
            }
            return this;
        }

        /**
         * Removes the name exactly as given. The lookup is case-sensitive because headers is a
         * plain HashMap.
         */
        public Builder removeHeader(@NonNull String name) {
            this.headers.remove(name);
            return this;
        }

        /**
         * preLoadBizList may be null here, which replaces the default empty list.
         */
        public Builder shardInfo(@NonNull String shardKey, @NonNull String shardValue, @NonNull String shardBizUnit, @Nullable ArrayList<String> preLoadBizList) {
            this.shardKey = shardKey;
            this.shardValue = shardValue;
            this.shardBizUnit = shardBizUnit;
            this.preLoadBizList = preLoadBizList;
            return this;
        }

        public Builder sourceProcess(String sourceProcess) {
            this.sourceProcess = sourceProcess;
            return this;
        }

        /**
         * An empty url is logged but still stored.
         */
        public Builder url(String url) {
            if (TextUtils.isEmpty(url)) {
                Logger.e(TitanApiRequest.TAG, "url is empty!");
            }
            this.url = url;
            return this;
        }

        public Builder waitLongLink(boolean waitLongLink) {
            this.waitLongLink = waitLongLink;
            return this;
        }

        /**
         * Must run after url and the body are set, because it does nothing when either is missing.
         * It moves the body into an IpcBuffer named after the url path and clears bodyBytes. From
         * then on, getBodyBytes returns the buffer's bytes.
         */
        public Builder withIPCBuffer() {
            if (this.bodyBytes != null && !TextUtils.isEmpty(this.url)) {
                String path = UrlUtils.getPathFromUrl(this.url);
                String namepath = "";
                if (path != null) {
                    // Strips the first slash and turns the remaining slashes into underscores. For
                    // example, if the path comes back as /api/user/info, the buffer is named
                    // req_api_user_info.
                    namepath = path.replaceFirst("/", "").replaceAll("/", "_");
                }
                this.ipcBuffer = new IpcBuffer("req_" + namepath, this.bodyBytes, TitanConfigManager.getIPCBufferThresholdValue());
                this.useIPCBuffer = true;
                this.bodyBytes = null;
            }
            return this;
        }
    }
}
