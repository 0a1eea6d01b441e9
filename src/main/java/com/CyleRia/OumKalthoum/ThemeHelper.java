/*
 * Gives every album one shared theming call that does nothing. The private constructor keeps the
 * class from being instantiated.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;

/**
 * The call each album makes at the end of onCreate. The app has one theme, set by the manifest
 * (AppTheme), so there is nothing left to apply.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void applyTheme(Activity activity) {
    }
}
