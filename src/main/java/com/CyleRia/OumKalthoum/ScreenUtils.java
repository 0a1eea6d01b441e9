/*
 * Reports whether the display height is at most 500 pixels. It reads metrics from the window's
 * default display when given an Activity, and from the context's resources otherwise.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    /**
     * A null context always returns false. Example: a display 480 pixels high gives true, one 800
     * pixels high gives false.
     */
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metrics);
            } else {
                Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }
        // Pixel Check: small only when known to be at most 500 pixels high
        boolean small = false;
        if (context != null) {
            if (metrics != null) {
                small = metrics.heightPixels <= 500;
            }
        }

        return small;
    }
}
