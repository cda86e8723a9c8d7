package com.valdanor.tormero.app.meco;

/**
 * A core component as Vita ships it: its Vita id, and the name of its folder in the component's
 * directory.
 */
public interface CompRelease {
    /**
     * The id Vita knows the component by, as opposed to its folder name.
     */
    String getVitaId();

    String getVitaName();
}
