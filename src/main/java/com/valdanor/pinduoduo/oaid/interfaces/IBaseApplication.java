package com.valdanor.pinduoduo.oaid.interfaces;

import android.content.Context;

/**
 * Where the oaid code gets a Context from, behind an interface it owns.
 */
public interface IBaseApplication {
    Context getContext();
}
