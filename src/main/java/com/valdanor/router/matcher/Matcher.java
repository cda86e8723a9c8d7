package com.valdanor.router.matcher;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.router.RouteRequest;

/**
 * 라우팅컨트롤。
 */
public interface Matcher extends Comparable<Matcher> {
    /**
     * 매칭수행。
     *
     * @param context     Context
     * @param uri         라우팅주소
     * @param annotation  서비스 라우팅 주소
     * @param routeRequest 라우팅설정
     * @return boolean, true: 매칭 성공，false: 매칭 실패
     */
    boolean match(@NonNull Context context, @NonNull Uri uri, @Nullable String annotation, @NonNull RouteRequest routeRequest);

    /**
     * 객체생성。
     *
     * @param context     Context
     * @param uri         라우팅주소
     * @param targetClass 서비스클래스，또는null
     * @return 생성된 객체，또는null
     */
    @Nullable
    Object generate(@NonNull Context context, @NonNull Uri uri, @Nullable Class<?> targetClass);
}
