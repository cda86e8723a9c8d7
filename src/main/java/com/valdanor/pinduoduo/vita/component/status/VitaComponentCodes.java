/*
 * Gives a status code for a component: 0 for any component, without reading it.
 */
package com.valdanor.pinduoduo.vita.component.status;

import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;

public final class VitaComponentCodes {

    public static int getComponentStatus(IVitaComponent component) {
        return 0;
    }
}
