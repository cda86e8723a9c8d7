package com.android.meco;

public final class R {

    private R() {}
}
