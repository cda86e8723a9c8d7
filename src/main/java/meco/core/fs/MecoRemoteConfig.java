/*
 * Holds remote component timing settings parsed from JSON with Gson, which fills fields by
 * matching JSON keys to field names: component at the top, four int settings inside it.
 */
package meco.core.fs;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
@SuppressWarnings("WeakerAccess")
public final class MecoRemoteConfig {

    private ComponentConfig component;

    /**
     * JSON without a component key leaves getComponent null; int keys missing inside it stay 0.
     */
    public static MecoRemoteConfig fromJson(String json) {
        return new Gson().fromJson(json, MecoRemoteConfig.class);
    }

    public ComponentConfig getComponent() {
        return component;
    }

    public void setComponent(ComponentConfig component) {
        this.component = component;
    }

    /**
     * Static nested, so Gson can build it without an outer instance.
     */
    public static class ComponentConfig {

        private int autoReadComponentPeriod;
        private int initToReadCompDelay;
        private int verifyFullMd5Delay;
        private int verifyFullMd5Period;

        public int getAutoReadComponentPeriod() {
            return autoReadComponentPeriod;
        }

        public int getInitToReadCompDelay() {
            return initToReadCompDelay;
        }

        public int getVerifyFullMd5Delay() {
            return verifyFullMd5Delay;
        }

        public int getVerifyFullMd5Period() {
            return verifyFullMd5Period;
        }

        public void setAutoReadComponentPeriod(int autoReadComponentPeriod) {
            this.autoReadComponentPeriod = autoReadComponentPeriod;
        }

        public void setInitToReadCompDelay(int initToReadCompDelay) {
            this.initToReadCompDelay = initToReadCompDelay;
        }

        public void setVerifyFullMd5Delay(int verifyFullMd5Delay) {
            this.verifyFullMd5Delay = verifyFullMd5Delay;
        }

        public void setVerifyFullMd5Period(int verifyFullMd5Period) {
            this.verifyFullMd5Period = verifyFullMd5Period;
        }

    }

}
