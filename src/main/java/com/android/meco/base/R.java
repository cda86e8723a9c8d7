package com.android.meco.base;

public final class R {

    private R() {}
}
