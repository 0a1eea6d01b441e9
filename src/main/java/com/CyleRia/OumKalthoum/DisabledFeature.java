/*
 * An AdNetwork that reports itself unavailable and shows nothing. Every override returns false, or
 * 0 for the layout id, and none of them touches the activity, layout or view.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledFeature extends AdNetwork {
    @Override
    public final boolean showInGroup(Activity activity, ViewGroup layout, ScrollDirection scrollDirection) {
        return false;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean isViewSupported(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return 0;
    }
}
