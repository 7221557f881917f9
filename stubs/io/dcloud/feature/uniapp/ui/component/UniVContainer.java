// Stand-in for the uni-app host SDK: a native view component of the page. The host builds its view
// through getHostView and forwards the activity's events.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniVContainer<T extends ViewGroup> extends AbsVContainer {
    private final UniSDKInstance instance;
    private T hostView;

    public UniVContainer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        if (hostView == null) {
            hostView = initComponentHostView(getContext());
        }
        return hostView;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> data) {
        instance.fireEvent(type, data);
    }

    public void destroy() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
