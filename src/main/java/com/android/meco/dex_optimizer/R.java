package com.android.meco.dex_optimizer;

public final class R {

    private R() {
    }
}
