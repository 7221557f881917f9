// Stand-in for the uni-app host SDK: the page instance that owns modules and components. The host
// subclasses it to receive the events that components fire.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Delivers a component event to the page; the host overrides this.
     */
    public void fireEvent(String type, Map<String, Object> data) {
    }
}
