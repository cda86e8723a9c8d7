package com.valdanor.router.risk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 위험 라우팅 Host 접근계층
 */
public interface RiskUrlHost {
    /**
     * 위험 라우팅 차단 가능 여부
     */
    boolean isInterceptEnabled();

    /**
     * 정규식매칭사용 여부
     */
    boolean isRegexMatchEnabled();

    /**
     * 버전문자열, 규칙 매칭의 견적
     *
     * @return 如 "2.46"
     */
    @NonNull
    String getVersionName();

    /**
     * 라우팅을 표준화
     * @param origin source라우팅주소
     * @return 표준화된router주소
     */
    @NonNull
    String normalizeUrl(@NonNull String origin);

    /**
     * 구성값 가져오기
     *
     * @param key          설정 키
     * @param defaultValue 기본값
     * @return 구성값
     */
    @Nullable
    String getConfigValue(@NonNull String key, @Nullable String defaultValue);

    /**
     * 원격설정값 수정사항 구독
     * @param key      설정 키
     * @param listener 원격변경콜백
     */
    void registerConfigListener(@NonNull String key, @NonNull RiskUrlConfigListener listener);

    /**
     * Exp의 붙임여부판독
     * @param exp            exp키
     * @param abConfigValue  설정의 판독값, 예: [1,2]；(1,2]
     * @return 실험 적중 여부
     */
    boolean isExpHit(@NonNull String exp, @NonNull String abConfigValue);

    /**
     * 차단 이벤트 보고
     * @param intercept          차단 여부
     * @param shortcutBiz        단축경로에 해당하는 이름
     * @param riskShortcutEnable 단축경로 사용 여부
     */
    void onIntercepted(boolean intercept, @Nullable String shortcutBiz, boolean riskShortcutEnable);

    /**
     * 홈으로 이동
     */
    void navigateHome(@NonNull Context context, @Nullable Bundle bundle);
}
