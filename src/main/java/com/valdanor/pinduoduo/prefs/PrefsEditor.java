/*
 * Joins the SharedPreferences reading interface and the Editor writing interface into one type.
 */
package com.valdanor.pinduoduo.prefs;

import android.content.SharedPreferences;

public interface PrefsEditor extends SharedPreferences, android.content.SharedPreferences.Editor {
}
