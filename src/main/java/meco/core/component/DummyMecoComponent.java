/*
 * Placeholder component that reports nothing: existence is false, size is 0, and every path, hash
 * and config is null. FlatMecoComponent uses it after a failed copy, so callers must handle these
 * null returns.
 */
package meco.core.component;

public class DummyMecoComponent extends MecoComponent {
    @Override
    public String getSrcDirPath() {
        return null;
    }

    @Override
    public boolean isComponentExist() {
        return false;
    }

    @Override
    public String getApkFilePath() {
        return null;
    }

    @Override
    public long getApkSize() {
        return 0;
    }

    @Override
    public String getApkMd5() {
        return null;
    }

    @Override
    public String getApkMd5Quick() {
        return null;
    }

    @Override
    public MecoComponentConfig getConfig() {
        return null;
    }

    @Override
    public String getJniLibsPath() {
        return null;
    }

    @Override
    public String getJniLibMd5Quick(MecoComponentConfig.JniLibBean libBean) {
        return null;
    }
}
