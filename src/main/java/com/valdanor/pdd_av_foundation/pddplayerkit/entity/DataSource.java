/*
 * A serializable media source whose identity is its URL, with equality on the origin URL and
 * hashing on the raw url field.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.entity;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valdanor.pdd_av_fundation.pddplayer.source.MediaSource;

import java.io.Serializable;

public class DataSource extends MediaSource implements Serializable {

    public DataSource() {

    }

    public DataSource(String url) {
        setUrl(url);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof DataSource)) {
            return false;
        }
        return TextUtils.equals(getOriginUrl(), ((DataSource) obj).getOriginUrl());
    }

    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(url)) {
            return url.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "DataSource{" +
                ", url='" + getUrl() + '\'' +
                ", originUrl " + getOriginUrl() + '\'' +
                ", uri=" + uri +
                ", extra=" + extra +
                '}';
    }

}
