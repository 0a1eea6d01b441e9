/*
 * Decides once per instance whether home-as-up applies and caches the answer. It is true unless
 * the mode is "none" and the activity has no parent activity name. Later calls return the cached
 * value and ignore their arguments.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;

public final class HomeAsUpHelper {
    private boolean resolved;
    private boolean useHomeAsUp;

    public final boolean shouldUseHomeAsUp(Activity activity, String as_up_mode) {
        if (!this.resolved) {
            String tag = "shouldUseHomeAsUp called from " + activity;
            if (!"none".equals(as_up_mode) || ActionBarHelper.getParentActivityName(activity) != null) {
                this.useHomeAsUp = true;
            } else {
                this.useHomeAsUp = false;
            }
            this.resolved = true;
        }
        return this.useHomeAsUp;
    }
}
