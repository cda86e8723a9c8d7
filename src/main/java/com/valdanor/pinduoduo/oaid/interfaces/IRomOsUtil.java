package com.valdanor.pinduoduo.oaid.interfaces;

/**
 * Name and version of the phone's ROM, with one yes-or-no check per ROM family.
 */
public interface IRomOsUtil {
    String getName();

    String getVersion();

    boolean isEmui();

    boolean isFlyme();

    boolean isMiui();

    boolean isOppo();

    boolean isVivo();
}
