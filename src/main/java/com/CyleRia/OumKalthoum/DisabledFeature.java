package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that does nothing: it attaches no view, reports itself disabled and gives no
 * layout.
 */
public final class DisabledFeature extends AdNetwork {
    @Override
    public final boolean onAttachView(Activity activity, ViewGroup layout, AdOptions options) {
        return false;
    }

    @Override
    protected final boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected final boolean shouldSkipView(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        // A layout id of 0 is not a valid resource id.
        return 0;
    }
}
