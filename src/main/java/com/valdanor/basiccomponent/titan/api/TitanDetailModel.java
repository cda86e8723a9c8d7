/*
 * Holds two timestamps, LL_send_ts and LL_resp_ts, and a hasSend flag, and carries them across
 * processes as a Parcelable nested inside TitanApiResponse.
 */
package com.valdanor.basiccomponent.titan.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class TitanDetailModel implements Parcelable {
    public static final Creator<TitanDetailModel> CREATOR = new Creator<TitanDetailModel>() {
        @Override
        public TitanDetailModel createFromParcel(Parcel in) {
            return new TitanDetailModel(in);
        }

        @Override
        public TitanDetailModel[] newArray(int size) {
            return new TitanDetailModel[size];
        }
    };
    public long LL_resp_ts = 0;
    public long LL_send_ts = 0;
    public boolean hasSend = true;

    public TitanDetailModel(long sendTs, long respTs, boolean hasSend) {
        this.LL_send_ts = sendTs;
        this.LL_resp_ts = respTs;
        this.hasSend = hasSend;
    }

    @Override
    public String toString() {
        return "TitanDetailModel{LL_send_ts=" + this.LL_send_ts + ", LL_resp_ts=" + this.LL_resp_ts + ", hasSend=" + this.hasSend + '}';
    }

    /**
     * The order send, response, flag must match the Parcel constructor. The boolean travels as an
     * int, and only 1 reads back as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.LL_send_ts);
        dest.writeLong(this.LL_resp_ts);
        dest.writeInt(this.hasSend ? 1 : 0);
    }

    public TitanDetailModel(Parcel in) {
        this.LL_send_ts = in.readLong();
        this.LL_resp_ts = in.readLong();
        this.hasSend = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
