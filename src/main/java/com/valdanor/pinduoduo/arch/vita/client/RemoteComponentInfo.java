/*
 * Holds the description of one remote component, parsed from JSON through the Gson field names,
 * and turns it into download targets and a local record. assembleV3Info fills the brotli, 7z and
 * zip full-package URLs from a host supplied by VitaContext. When a local copy exists, it also
 * fills a brotli diff URL. The pair getters then hand out each URL together with its signature.
 * The pairs are cached on first read, so assembleV3Info and the deprecate methods must run before
 * the matching getter to take effect. toLocalComponentInfo copies the install-relevant fields into
 * a LocalComponentInfo, and the Parcelable methods carry a subset of the fields.
 */
package com.valdanor.pinduoduo.arch.vita.client;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Both Serializable and Parcelable are implemented, but only the Parcelable path is written by
 * hand, and it carries fewer fields than Java serialization of the non-transient fields does.
 */
public class RemoteComponentInfo implements Serializable, Parcelable {

    private static final long serialVersionUID = 1100137145977990501L;
    /**
     * These path segments are appended to the download host in assembleV3Info: AES_PATH is taken
     * only when securityLevel is 1, and PATH is taken for every other value.
     */
    private static final String PATH = "/volantis3-open/component";
    private static final String AES_PATH = "/volantis3-open/aes/component";


    @SerializedName("id")
    public long id;
    @NonNull
    @SerializedName("cpnt_id")
    public String uniqueName = "";
    @Nullable
    @SerializedName("build_no")
    public String buildNumber;
    @SerializedName("cpnt_sort")
    public int sort;
    @SerializedName("sort_seq")
    public int sortSeq;
    @Nullable
    @SerializedName("version")
    public String version;
    @Nullable
    @SerializedName("dir_name")
    public String dirName;
    @Nullable
    @SerializedName("type")
    public String type;
    @Nullable
    @SerializedName("private_properties")
    public String privateProperties;
    /**
     * toLocalComponentInfo maps this flag to UPGRADE_TYPE_AUTO when it is true and to
     * UPGRADE_TYPE_MANUAL when it is false.
     */
    @SerializedName("auto_upgrade")
    public boolean autoUpgrade = true;
    @SerializedName("background_download")
    public boolean backgroundDownload = false;
    @SerializedName("security_level")
    public int securityLevel;
    @SerializedName("mcm_group_en_name")
    @NonNull
    public String mcmGroupEnName = "";
    @SerializedName("deploy_id")
    public long deployId;
    @Nullable
    @SerializedName("security_key")
    public String securityKey;
    @SerializedName("release_stage")
    public int releaseStage;
    @NonNull
    @SerializedName("tags")
    public List<String> tags = new ArrayList<>();

    @Nullable
    @SerializedName("dir_schemas")
    public List<String> schemas;

    /**
     * assembleV3Info overwrites this flag: it becomes true whenever the file manager returns any
     * local copy of this component, whatever that copy's build number is.
     */
    @SerializedName("diff_flag")
    public boolean supportDiff;

    // 是否是离线包
    @SerializedName("offline")
    public boolean offlineFlag = false;

    // 是否是三代组件
    public boolean isV3Comp;

    /*
     * Signkeys
     */
    @Nullable
    @SerializedName("signkey")
    private String zipFullSign = "";
    /**
     * The pair getters join each signature field with the URL of the same format and kind;
     * assembleV3Info never sets them, so they keep whatever the JSON supplied or the empty
     * initializer.
     */
    @Nullable
    @SerializedName("signkey_sevenz")
    private String z7FullSign = "";
    @Nullable
    @SerializedName("signkey_brotli")
    private String brotliFullSign = "";
    @Nullable
    @SerializedName("zip_diff_signkey")
    private String zipDiffSign = "";
    @Nullable
    @SerializedName("sevenz_diff_signkey")
    private String z7DiffSign = "";
    @Nullable
    @SerializedName("brotli_diff_signkey")
    private String brotliDiffSign = "";

    /*
     * URLs
     */
    @Nullable
    @SerializedName("url_sevenz")
    private String z7FullUrl = "";          // sevenZ_full_url
    /**
     * assembleV3Info overwrites the three full URLs and, when a local copy exists, brotliDiffUrl;
     * the zip and 7z diff URLs keep their JSON values.
     */
    @Nullable
    @SerializedName("sevenz_diff_url")
    private String z7DiffUrl = "";          // sevenZ_diff_url
    @Nullable
    @SerializedName("url")
    private String zipFullUrl = "";         // zip_full_url
    @Nullable
    @SerializedName("zip_diff_url")
    private String zipDiffUrl = "";         // zip_diff_url
    @Nullable
    @SerializedName("url_brotli")
    private String brotliFullUrl = "";      // brotli_full_url
    @Nullable
    @SerializedName("brotli_diff_url")
    private String brotliDiffUrl = "";      // brotli_diff_url

    @SerializedName("release_status")
    public int releaseStatus = 2;

    @NonNull
    public String diffType = "";


    /**
     * These are lazily built caches for the getters below; once a pair is set, later changes to
     * its URL or sign field are not reflected in it.
     */
    @Nullable
    private Pair<String, String> zipFullPair;
    @Nullable
    private Pair<String, String> z7FullPair;
    @Nullable
    private Pair<String, String> brFullPair;
    @Nullable
    private Pair<String, String> zipDiffPair;
    @Nullable
    private Pair<String, String> z7DiffPair;
    @Nullable
    private Pair<String, String> brDiffPair;


    /**
     * Gson builds instances through this constructor, so initializers such as the empty strings,
     * autoUpgrade true and releaseStatus 2 stay in place for keys missing from the JSON.
     */
    public RemoteComponentInfo() {
    }

    /**
     * Fields are copied one by one; schemas and tags are assigned by reference, so the new
     * LocalComponentInfo shares the same list objects. The install time is stamped with the
     * current wall-clock time at conversion.
     */
    @NonNull
    public static LocalComponentInfo toLocalComponentInfo(RemoteComponentInfo componentInfo) {
        LocalComponentInfo localComponentInfo = new LocalComponentInfo();

        localComponentInfo.uniqueName = componentInfo.uniqueName;
        localComponentInfo.dirName = componentInfo.dirName;
        localComponentInfo.version = componentInfo.version;
        localComponentInfo.type = componentInfo.type;
        localComponentInfo.buildNumber = componentInfo.buildNumber;
        localComponentInfo.privateProperties = componentInfo.privateProperties;
        localComponentInfo.upgradeType = componentInfo.autoUpgrade ? LocalComponentInfo.UPGRADE_TYPE_AUTO : LocalComponentInfo.UPGRADE_TYPE_MANUAL;
        localComponentInfo.mcmGroupEnName = componentInfo.mcmGroupEnName;
        localComponentInfo.schemas = componentInfo.schemas;
        localComponentInfo.tags = componentInfo.tags;
        localComponentInfo.setInstallTime(System.currentTimeMillis());
        return localComponentInfo;
    }

    /**
     * Marks the component as third-generation and rebuilds its download URLs. With buildNumber
     * "12" and uniqueName "app", the full URLs end in "/12/app.br", "/12/app.7z" and "/12/app.zip"
     * under the chosen base.
     */
    public void assembleV3Info() {
        isV3Comp = true;

        String base;
        // security level 1 means the component is served from the AES path
        if (securityLevel == 1) {
            base = new StringBuilder().append(VitaContext.getVitaProvider().provideV3ComponentDownloadHost()).append(AES_PATH).toString();
        } else {
            base = new StringBuilder().append(VitaContext.getVitaProvider().provideV3ComponentDownloadHost()).append(PATH).toString();
        }

        // url
        brotliFullUrl = new StringBuilder().append(base).append(String.format("/%s/%s.%s", buildNumber, uniqueName, "br")).toString();
        z7FullUrl = new StringBuilder().append(base).append(String.format("/%s/%s.%s", buildNumber, uniqueName, "7z")).toString();
        zipFullUrl = new StringBuilder().append(base).append(String.format("/%s/%s.%s", buildNumber, uniqueName, "zip")).toString();

        // diff
        LocalComponentInfo localComponentInfo = VitaContext.getVitaFileManager().getLocalComponent(uniqueName);
        supportDiff = localComponentInfo != null;
        if (supportDiff) {
            String localBuild = TextUtils.isEmpty(localComponentInfo.buildNumber) ? "0" : localComponentInfo.buildNumber;
            brotliDiffUrl = new StringBuilder().append(base).append(String.format("/diff/0/%s/%s/%s.%s", localBuild, buildNumber, uniqueName, "br")).toString();
        }
    }

    /**
     * Blanks the brotli full URL; this has no effect on a pair that getBrFullPair has already
     * created.
     */
    public void deprecateBrDFull() {
        this.brotliFullUrl = "";
    }

    /**
     * Blanks the brotli diff URL; a pair that getBrDiffPair has already returned keeps the old
     * URL.
     */
    public void deprecateBrDiff() {
        this.brotliDiffUrl = "";
    }

    /**
     * Each getter creates its pair from the current URL and sign on the first call and returns
     * that same pair on every later call.
     */
    @NonNull
    public Pair<String, String> getBrDiffPair() {
        return brDiffPair == null ? brDiffPair = Pair.create(brotliDiffUrl, brotliDiffSign) : brDiffPair;
    }

    @NonNull
    public Pair<String, String> getBrFullPair() {
        return brFullPair == null ? brFullPair = Pair.create(brotliFullUrl, brotliFullSign) : brFullPair;
    }

    @NonNull
    public Pair<String, String> getZ7DiffPair() {
        return z7DiffPair == null ? z7DiffPair = Pair.create(z7DiffUrl, z7DiffSign) : z7DiffPair;
    }

    @NonNull
    public Pair<String, String> getZ7FullPair() {
        return z7FullPair == null ? z7FullPair = Pair.create(z7FullUrl, z7FullSign) : z7FullPair;
    }

    @NonNull
    public Pair<String, String> getZipDiffPair() {
        return zipDiffPair == null ? zipDiffPair = Pair.create(zipDiffUrl, zipDiffSign) : zipDiffPair;
    }

    @NonNull
    public Pair<String, String> getZipFullPair() {
        return zipFullPair == null ? zipFullPair = Pair.create(zipFullUrl, zipFullSign) : zipFullPair;
    }


    @NonNull
    @Override
    public String toString() {
        // The result is name:version, for example "app:1.2.0"; a null version is printed as "null"
        // by string concatenation.
        return uniqueName + ':' + version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these seventeen fields are written; signatures, URLs, schemas, the diff and offline
        // flags, isV3Comp, releaseStatus and diffType are not carried. The Parcel constructor must
        // consume the fields in exactly this order.
        dest.writeLong(this.id);
        dest.writeString(this.uniqueName);
        dest.writeString(this.buildNumber);
        dest.writeInt(this.sort);
        dest.writeInt(this.sortSeq);
        dest.writeString(this.version);
        dest.writeString(this.dirName);
        dest.writeString(this.type);
        dest.writeString(this.privateProperties);
        // Booleans travel as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.autoUpgrade ? 1 : 0));
        dest.writeByte((byte) (this.backgroundDownload ? 1 : 0));
        dest.writeInt(this.securityLevel);
        dest.writeString(this.mcmGroupEnName);
        dest.writeLong(this.deployId);
        dest.writeString(this.securityKey);
        dest.writeInt(this.releaseStage);
        dest.writeStringList(this.tags);
    }

    /**
     * Reads in the same order that writeToParcel writes. Fields absent from the parcel keep their
     * initializer values, so an unparcelled copy has empty URLs and signs, supportDiff false and
     * releaseStatus 2.
     */
    public RemoteComponentInfo(Parcel in) {
        this.id = in.readLong();
        this.uniqueName = in.readString();
        this.buildNumber = in.readString();
        this.sort = in.readInt();
        this.sortSeq = in.readInt();
        this.version = in.readString();
        this.dirName = in.readString();
        this.type = in.readString();
        this.privateProperties = in.readString();
        this.autoUpgrade = in.readByte() != 0;
        this.backgroundDownload = in.readByte() != 0;
        this.securityLevel = in.readInt();
        this.mcmGroupEnName = in.readString();
        this.deployId = in.readLong();
        this.securityKey = in.readString();
        this.releaseStage = in.readInt();
        this.tags = in.createStringArrayList();
    }

    /**
     * The Android framework uses this creator to rebuild instances from a Parcel; newArray only
     * allocates the array.
     */
    public static final Parcelable.Creator<RemoteComponentInfo> CREATOR = new Parcelable.Creator<RemoteComponentInfo>() {
        @Override
        public RemoteComponentInfo createFromParcel(Parcel source) {
            return new RemoteComponentInfo(source);
        }

        @Override
        public RemoteComponentInfo[] newArray(int size) {
            return new RemoteComponentInfo[size];
        }
    };
}
