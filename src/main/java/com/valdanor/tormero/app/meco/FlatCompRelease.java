package com.valdanor.tormero.app.meco;

/**
 * The meco core shipped flat: a folder of plain files (config, apk and native libraries) inside
 * its Vita component.
 */
public class FlatCompRelease implements CompRelease {
    /**
     * Fixed values: every FlatCompRelease names the same component id and the same folder.
     */
    private static final String VITA_ID = "com.valdanor.tormero.meco";
    private static final String VITA_NAME = "meco";

    @Override
    public String getVitaId() {
        return VITA_ID;
    }

    @Override
    public String getVitaName() {
        return VITA_NAME;
    }
}
