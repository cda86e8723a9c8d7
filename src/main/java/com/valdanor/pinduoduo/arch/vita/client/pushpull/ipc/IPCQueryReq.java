/*
 * Carries a QueryReq across a process boundary as a Parcelable. Only the component list is written
 * to the parcel. The receiving side rebuilds a QueryReq from that list the first time getQueryReq
 * is called.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.client.QueryReq;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;

import java.util.ArrayList;
import java.util.List;

public class IPCQueryReq implements Parcelable {
    private List<UpdateComp> components = new ArrayList<>();

    @Nullable
    private QueryReq queryReq;

    /**
     * Reads queryReq.getComponents(), so the argument must not be null.
     */
    public IPCQueryReq(QueryReq queryReq){

        this.queryReq = queryReq;
        this.components = queryReq.getComponents();
    }

    @SuppressWarnings("unused")
    public List<UpdateComp> getComponents() {
        return components;
    }

    @SuppressWarnings("unused")
    @NonNull
    public QueryReq getQueryReq() {
        // queryReq is null only on an unparcelled copy, because the Parcel constructor sets
        // components alone. The rebuilt request is cached, so later calls return the same object.
        if(queryReq == null){
            queryReq = new QueryReq();
            queryReq.setComponents(components);
        }
        return queryReq;
    }

    /**
     * Reads exactly what writeToParcel writes, a typed UpdateComp list. The two must change
     * together.
     */
    public IPCQueryReq(Parcel in) {
        components = in.createTypedArrayList(UpdateComp.CREATOR);
    }

    public static final Creator<IPCQueryReq> CREATOR = new Creator<IPCQueryReq>() {
        @Override
        public IPCQueryReq createFromParcel(Parcel in) {
            return new IPCQueryReq(in);
        }

        @Override
        public IPCQueryReq[] newArray(int size) {
            return new IPCQueryReq[size];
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
