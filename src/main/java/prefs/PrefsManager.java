/*
 * Serves Prefs stores through one lazily created PrefsManager: getInstance uses double-checked
 * locking on the volatile field, and getPrefs resolves the real provider on first use, then
 * delegates every request to it.
 */
package prefs;

import prefs.memory.MemoryPrefsProvider;

/**
 * 存储单例，可自定义存储实现
 * 可通过 PrefsManager.providerClass = XxxPrefsProvider.class; 修改实现
 */
public class PrefsManager implements PrefsProvider {
    public static volatile PrefsManager instance;
    public PrefsProvider provider;
    public static Class<? extends PrefsProvider> providerClass;

    public static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager();
                }
            }
        }
        return instance;
    }

    @Override
    public Prefs getPrefs(String name, boolean addSpace) {
        // providerClass is read only while provider is still null, so it must be set before the
        // first getPrefs call; a failed instantiation falls through to MemoryPrefsProvider.
        if (provider == null && providerClass != null) {
            try {
                provider = providerClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (provider == null) {
            provider = new MemoryPrefsProvider();
        }
        return provider.getPrefs(name, addSpace);
    }

}
