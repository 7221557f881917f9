// Stand-in for the uni-app host SDK: asks the activity for permissions; the answer reaches the
// activity's onRequestPermissionsResult, which the host forwards to the components.
package io.dcloud.common.core.permission;

import android.app.Activity;

public class PermissionControler {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
