/*
 * Holds no state, so nothing can turn analytics on at run time.
 */
package com.CyleRia.OumKalthoum;

/**
 * Whether usage analytics are on. The app sends none: the answer is always no.
 */
final class AnalyticsSettings {
    private AnalyticsSettings() {
    }

    static boolean isEnabled() {
        return false;
    }
}
