/*
 * Experiment-setting lookups by key with a caller default; the flag and presence checks take
 * ExpOptions, whose callbacks report a key appearing with its ExpValue or disappearing.
 */
package app.shell;

public interface ExpConfigService {

    String getExpValue(String key, String defaultValue);

    String getExpString(String key, String defaultValue);

    boolean getExpFlag(String stateName, boolean permission, ExpConfigService.ExpOptions options);

    boolean hasExp(String description, ExpConfigService.ExpOptions expOptions);

    interface ExpOptions {
        void onAppear(String key, ExpValue value);

        void onDisappear(String key);
    }

    interface ExpValue {}
}
