package com.valdanor.pinduoduo.apollo.ab;

import androidx.annotation.NonNull;

public class ABItem {
    @NonNull
    @Override
    public String toString() {
        return "ABItem{key='null', value=false, type=0, reason='null', updateFlag=-1}";
    }
}
