/*
 * Callback interface with a single no-argument method, onComplete, that returns nothing.
 */
package com.miretro.tuya;

public interface Completable {
    void onComplete();
}
