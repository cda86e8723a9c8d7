/*
 * Carries a FetchResp back across a process boundary. The parcel holds the latest-component list
 * followed by errorCode. On the receiving side, getFetchResp rebuilds a FetchResp from that list.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.client.FetchResp;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;

import java.util.ArrayList;
import java.util.List;

public class IPCFetchResp implements Parcelable {
    @NonNull
    public List<RemoteComponentInfo> latest = new ArrayList<>();
    /**
     * Stays at -2 for both the no-arg and the FetchResp constructors. Only the Parcel constructor
     * overwrites it, with the value that was written.
     */
    public int errorCode = -2;

    @Nullable
    private FetchResp fetchResp;

    public IPCFetchResp() {
    }

    @SuppressWarnings("unused")
    @NonNull
    public FetchResp getFetchResp() {
        // Null after the no-arg or Parcel constructor. The rebuilt FetchResp gets only latest;
        // errorCode is not passed into it.
        if (fetchResp == null) {
            fetchResp = new FetchResp();
            fetchResp.setLatestComponents(latest);
        }
        return fetchResp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order, list then int, must match the read order in the Parcel constructor.
        parcel.writeTypedList(latest);
        parcel.writeInt(errorCode);
    }

    public static final Creator<IPCFetchResp> CREATOR = new Creator<IPCFetchResp>() {
        @Override
        public IPCFetchResp createFromParcel(Parcel in) {
            return new IPCFetchResp(in);
        }

        @Override
        public IPCFetchResp[] newArray(int size) {
            return new IPCFetchResp[size];
        }
    };

    /**
     * The argument must not be null; errorCode is not taken from it and keeps its default of -2.
     */
    public IPCFetchResp(FetchResp fetchResp) {
        this.fetchResp = fetchResp;
        this.latest = fetchResp.getLatestComponents();
    }

    public IPCFetchResp(Parcel in) {
        latest = in.createTypedArrayList(RemoteComponentInfo.CREATOR);
        errorCode = in.readInt();
    }
}
