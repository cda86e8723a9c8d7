package com.valdanor.router.risk;

/**
 * 리소스파일컨트롤대상클래스
 */
public final class R {
    private R() {
    }
}
