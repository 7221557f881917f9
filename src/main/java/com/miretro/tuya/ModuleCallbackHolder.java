/*
 * Pairs a module with a JavaScript callback in two final fields set once in the constructor; it
 * has no behaviour of its own.
 */
package com.miretro.tuya;

import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class ModuleCallbackHolder {
    public final UniJSCallback callback;
    public final TuyaModule module;

    public ModuleCallbackHolder(TuyaModule module, UniJSCallback callback) {
        this.module = module;
        this.callback = callback;
    }
}
