/*
 * Carries a url, a page type and a props string to the page being opened, and is Parcelable so it
 * can travel inside a Bundle or Intent. The routers in this code build one per navigation.
 * toString prints all three fields for logging.
 */
package app.route.props;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ForwardProps implements Parcelable {
    public String url;
    public String type;
    public String props;

    /**
     * A null or empty url leaves the field null, so new ForwardProps("") carries no url.
     */
    public ForwardProps(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ForwardProps{");
        sb.append("url='").append(url).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", props='").append(props).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order url, type, props, and the Parcel constructor must
        // read them back in that same order.
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(props);
    }

    public ForwardProps(Parcel in) {
        url = in.readString();
        type = in.readString();
        props = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ForwardProps> CREATOR = new Parcelable.Creator<ForwardProps>() {
        @Override
        public ForwardProps createFromParcel(Parcel in) {
            return new ForwardProps(in);
        }

        @Override
        public ForwardProps[] newArray(int size) {
            return new ForwardProps[size];
        }
    };
}
