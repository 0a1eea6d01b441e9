package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An AdNetwork that declines every request. It is never available, supports no view and shows
 * nothing in any group, whatever arguments it gets.
 */
public final class NoOpPlayerHook extends AdNetwork {
    public final boolean showInGroup(Activity activity, ViewGroup layout, ScrollDirection scrollDirection) {
        return false;
    }

    protected final boolean isAvailable() {
        return false;
    }

    protected final boolean isViewSupported(Activity activity, View view) {
        return false;
    }

    protected final int getLayoutResId() {
        // Returns layout 0 regardless of the activity.
        return 0;
    }
}
