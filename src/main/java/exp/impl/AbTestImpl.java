/*
 * Implements AbTestFactory with objects that hold no experiment data: lookups hand back the
 * caller's default, an empty string, false or null, and listener calls are accepted without
 * storing anything. Both factory methods build a new anonymous object on each call, and those
 * objects keep no fields, so nothing is shared between returned instances.
 */
package exp.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.api.GlobalListener;
import com.valdanor.core.ab.api.IAbTest;

import exp.listener.AbChangeListener;
import exp.listener.AbTestListener;
import exp.listener.ExpKeyChangeListener;
import exp.listener.ExpValueProvider;

import java.util.Map;

public class AbTestImpl implements AbTestFactory{
    @Override
    public IAbTest getAbTest() {
        // A fresh instance per call, with no fields, so any two instances answer identically.
        return new IAbTest() {
            @Override
            public boolean getGrayValue(@NonNull String key, boolean def) {
                return def;
            }

            @Nullable
            @Override
            public String getTag(@NonNull String key) {
                // Returns an empty string, not null, even though the method is marked Nullable.
                return "";
            }

            @Override
            public String getExpValue(String key, String defValue) {
                return defValue;
            }

            @Override
            public Boolean tryGetAbValue(@NonNull String key, boolean defValue) {
                // Returns null rather than defValue, so a caller that unboxes this Boolean needs
                // its own null check; defValue is not read.
                return null;
            }

            @Override
            public boolean isUpdatedCurrentProcess(int apiLevel) {
                // Reports false for every apiLevel.
                return false;
            }

            @Override
            public boolean isFlowControl(@NonNull String key, boolean def) {
                return def;
            }

            // The listener is not kept anywhere, so this object never calls it back; the remove
            // and the other register methods below behave the same way.
            @Override
            public void addAbChangeListener(@NonNull AbChangeListener listener) {

            }

            @Override
            public void removeAbChangeListener(@NonNull AbChangeListener listener) {

            }

            @Override
            public void staticRegisterExpKeyChangedListener(@NonNull String key, boolean flag, @NonNull ExpKeyChangeListener expKeyChangeListener) {

            }

            @Override
            public void staticUnRegisterExpKeyChangeListener(@NonNull String key, @NonNull ExpKeyChangeListener expKeyChangeListener) {

            }

            @Override
            public void staticRegisterGlobalListener(@NonNull GlobalListener globalListener) {

            }

            @Override
            public void staticUnRegisterGlobalListener(@NonNull GlobalListener globalListener) {

            }

            // Reports false for every key, flag and listener, and nothing is registered; the
            // matching unregister also reports false.
            @Override
            public boolean staticRegisterABChangeListener(@NonNull String key, boolean flag, @NonNull AbTestListener abTestListener) {
                return false;
            }

            @Override
            public boolean staticUnRegisterABChangeListener(@NonNull String key, @NonNull AbTestListener abTestListener) {
                return false;
            }

            @Override
            public String getExpTagByPageSn(String pageSn) {
                return "";
            }

            // The map is not read; the result is an empty string for any input.
            @Override
            public String getExpTagForTrack(@NonNull Map<String, String> map) {
                return "";
            }
        };
    }

    @Override
    public ExpValueProvider getExpProvider() {
        // Echoes defValue for every key, matching the getExpValue of the IAbTest above.
        return new ExpValueProvider() {
            @Override
            public String getExpValue(String key, String defValue) {
                return defValue;
            }
        };
    }
}
