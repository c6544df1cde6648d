// Stand-in for AndroidAutoSize: the design width (manifest meta-data "design_width_in_dp", else 360) and the stop switch.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private boolean stopped;
    private int designWidthInDp;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /** Stops rescaling and gives the activity back the system density. */
    public void stop(Activity activity) {
        stopped = true;
        AutoSize.cancelAdapt(activity);
    }

    public void restart() {
        stopped = false;
    }

    public boolean isStop() {
        return stopped;
    }

    public int getDesignWidthInDp(Context context) {
        if (designWidthInDp == 0) {
            // Without a positive design_width_in_dp meta-data this stub falls back to 360;
            // AndroidAutoSize instead fails, asking for the value in the manifest.
            designWidthInDp = 360;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.getInt("design_width_in_dp") > 0) {
                    designWidthInDp = info.metaData.getInt("design_width_in_dp");
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                // keeps 360
            }
        }
        return designWidthInDp;
    }
}
