/*
 * Carries a FetchReq across a process boundary as a Parcelable. Only the component list is written
 * to the parcel. The receiving side rebuilds a FetchReq from that list the first time getFetchReq
 * is called.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.client.FetchReq;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;

import java.util.ArrayList;
import java.util.List;

public class IPCFetchReq implements Parcelable {
    @NonNull
    private List<UpdateComp> components = new ArrayList<>();

    @Nullable
    private FetchReq fetchReq;

    /**
     * Reads fetchReq.getComponents(), so the argument must not be null.
     */
    public IPCFetchReq(FetchReq fetchReq){
        this.fetchReq = fetchReq;
        this.components = fetchReq.getComponents();
    }

    public List<UpdateComp> getComponents() {
        return components;
    }

    @SuppressWarnings("unused")
    @NonNull
    public FetchReq getFetchReq() {
        // fetchReq is null only on an unparcelled copy, because the Parcel constructor sets
        // components alone. The rebuilt request is cached, so later calls return the same object.
        if(fetchReq == null){
            fetchReq = new FetchReq();
            fetchReq.setComponents(components);
        }
        return fetchReq;
    }

    /**
     * Reads exactly what writeToParcel writes, a typed UpdateComp list. The two must change
     * together.
     */
    public IPCFetchReq(Parcel in) {
        components = in.createTypedArrayList(UpdateComp.CREATOR);
    }

    public static final Creator<IPCFetchReq> CREATOR = new Creator<IPCFetchReq>() {
        @Override
        public IPCFetchReq createFromParcel(Parcel in) {
            return new IPCFetchReq(in);
        }

        @Override
        public IPCFetchReq[] newArray(int size) {
            return new IPCFetchReq[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(components);
    }
}
