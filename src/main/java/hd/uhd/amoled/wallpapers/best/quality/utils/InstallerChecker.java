/*
 * Returns true in every case. While the weakly held context is still alive, it also asks the
 * package manager for the installer of this app, discarding the answer and ignoring any exception.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class InstallerChecker {

    /**
     * checkInstallerPackage.
     * @param activity ref.
     * @return always true.
     */
    public static boolean checkInstallerPackage(WeakReference<? extends Context> activity) {
        Context ctx = activity.get();
        if (ctx != null) {
            try {
                TextUtils.isEmpty(ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName()));
            } catch (final Exception e) {
                // nothing.
            }
        }
        return true;
    }
}
