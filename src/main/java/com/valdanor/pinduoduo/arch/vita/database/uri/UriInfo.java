/*
 * Room entity describing one static resource file of a component version, keyed by the triple uri,
 * comp_id and version. The identity methods use only that key, so two instances for the same
 * resource with different paths, length or md5 compare equal and hash alike.
 */
package com.valdanor.pinduoduo.arch.vita.database.uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.Objects;

/**
 * 静态资源信息
 */
@Keep
@Entity(primaryKeys = {"uri", "comp_id", "version"})
public class UriInfo {

    /**
     * 静态资源路径
     */
    @ColumnInfo(name = "uri")
    @NonNull
    public String uri;

    /**
     * 组件ID
     */
    @ColumnInfo(name = "comp_id")
    @NonNull
    public String compId;

    /**
     * 组件版本号
     */
    @ColumnInfo(name = "version")
    @NonNull
    public String version;

    /**
     * 资源相对路径
     */
    @ColumnInfo(name = "relative_path")
    @Nullable
    public String relativePath;

    /**
     * 资源绝对路径
     */
    @ColumnInfo(name = "absolute_path")
    @Nullable
    public String absolutePath;

    /**
     * 资源文件长度
     */
    @ColumnInfo(name = "length")
    public long length;

    /**
     * 资源文件MD5
     */
    @ColumnInfo(name = "md5")
    @Nullable
    public String md5;

    // Room can build rows through this constructor; UriDao_Impl.loadAll passes the cursor values
    // in this parameter order.
    public UriInfo(@NonNull String uri, @NonNull String compId, @NonNull String version,
                   @Nullable String relativePath, @Nullable String absolutePath, long length, @Nullable String md5) {
        this.uri = uri;
        this.compId = compId;
        this.version = version;
        this.relativePath = relativePath;
        this.absolutePath = absolutePath;
        this.length = length;
        this.md5 = md5;
    }

    // Only the three primary-key fields are compared, matching the key that UriDao_Impl's delete
    // uses. A set of UriInfo therefore holds at most one entry per uri, component and version.
    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      UriInfo uriInfo = (UriInfo) o;
      return Objects.equals(uri, uriInfo.uri) &&
          Objects.equals(compId, uriInfo.compId) &&
          Objects.equals(version, uriInfo.version);
    }

    // Hashes the same three fields as equals, so equal objects share a hash code.
    @Override public int hashCode() {
      return Objects.hash(uri, compId, version);
    }

    @Override public String toString() {
      return "UriInfo{" +
          "uri='" + uri + '\'' +
          ", compId='" + compId + '\'' +
          ", version='" + version + '\'' +
          ", relativePath='" + relativePath + '\'' +
          ", absolutePath='" + absolutePath + '\'' +
          ", length=" + length +
          ", md5='" + md5 + '\'' +
          '}';
    }
}
