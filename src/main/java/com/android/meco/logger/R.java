package com.android.meco.logger;

public final class R {

    private R() {
    }
}
