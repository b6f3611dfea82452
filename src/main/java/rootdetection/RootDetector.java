/*
 * Reports a device as rooted on the first sign found: build tags holding "test-keys", or any
 * SU_PATHS entry that exists, whether file or directory. A null Build.TAGS is skipped, and with
 * neither sign the answer is false.
 */
package rootdetection;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class RootDetector {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    public final Context context;

    public RootDetector(Context context) {
        this.context = context;
    }

    public final boolean isRooted() {
        // a build signed with test keys
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // an su binary or the Superuser app on the device
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
