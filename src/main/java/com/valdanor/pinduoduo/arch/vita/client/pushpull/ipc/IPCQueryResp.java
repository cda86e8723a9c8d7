/*
 * Carries a QueryResp back across a process boundary. The parcel holds three things in order: the
 * latest-component list, errorCode and the abandon list of strings. On the receiving side,
 * getQueryResp rebuilds a QueryResp from the two lists.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.client.QueryResp;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;

import java.util.ArrayList;
import java.util.List;

public class IPCQueryResp implements Parcelable {
    @NonNull
    public List<RemoteComponentInfo> latest = new ArrayList<>();
    /**
     * Stays at -2 unless the Parcel constructor reads a value. The QueryResp constructor does not
     * set it.
     */
    public int errorCode = -2;
    @NonNull
    public List<String> abandonList = new ArrayList<>();

    @Nullable
    private QueryResp queryResp;


    public IPCQueryResp() {
    }

    @NonNull
    public QueryResp getQueryResp() {
        // Null after the no-arg or Parcel constructor. Both lists are copied into the rebuilt
        // QueryResp, but errorCode is not.
        if(queryResp == null){
            queryResp = new QueryResp();
            queryResp.setLatestComponents(latest);
            queryResp.setAbandonList(abandonList);
        }
        return queryResp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order is typed list, int, string list. The Parcel constructor reads in the same order,
        // so any new field must be added at the same position in both places.
        parcel.writeTypedList(latest);
        parcel.writeInt(errorCode);
        parcel.writeStringList(abandonList);
    }

    public static final Creator<IPCQueryResp> CREATOR = new Creator<IPCQueryResp>() {
        @Override
        public IPCQueryResp createFromParcel(Parcel in) {
            return new IPCQueryResp(in);
        }

        @Override
        public IPCQueryResp[] newArray(int size) {
            return new IPCQueryResp[size];
        }
    };

    /**
     * The argument must not be null; errorCode keeps its default of -2.
     */
    public IPCQueryResp(QueryResp queryResp){
        this.queryResp = queryResp;
        this.latest = queryResp.getLatestComponents();
        this.abandonList = queryResp.getAbandonList();
    }

    public IPCQueryResp(Parcel in) {
        latest = in.createTypedArrayList(RemoteComponentInfo.CREATOR);
        errorCode = in.readInt();
        abandonList = in.createStringArrayList();
    }
}
