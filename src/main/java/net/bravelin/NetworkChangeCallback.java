/*
 * Single-method callback for being told that the network changed.
 */
package net.bravelin;

public interface NetworkChangeCallback {
    void onNetworkChanged();
}
