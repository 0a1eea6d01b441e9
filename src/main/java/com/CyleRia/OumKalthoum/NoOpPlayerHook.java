package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad network that is never available or ready and never shows anything.
 */
public final class NoOpPlayerHook extends AdNetwork {
    public final boolean show(Activity activity, ViewGroup layout, AdDisplayListener callback) {
        return false;
    }

    protected final boolean isAvailable() {
        return false;
    }

    protected final boolean isReady(Activity activity, View view) {
        return false;
    }

    protected final int getType() {
        // Returns type 0 regardless of the activity.
        return 0;
    }
}
