// Stand-in for the uni-app host SDK: base of a JS module; the host sets mUniSDKInstance.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
