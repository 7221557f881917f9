// Stand-in for the uni-app host SDK (not served by any registry): the app hook that the host calls
// when the application starts.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onSubProcessCreate(Application app);

    void onCreate(Application app);
}
