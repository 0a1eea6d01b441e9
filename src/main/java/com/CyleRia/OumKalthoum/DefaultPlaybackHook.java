package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A hook that never turns on: it is disabled, supports no view, handles nothing and has
 * layout 0.
 */
public final class DefaultPlaybackHook extends AdNetwork {
    @Override
    protected final boolean isAvailable() {
        return false;
    }
    @Override
    protected final boolean isViewSupported(Activity host, View view) {
        return false;
    }
    @Override
    public final boolean showInGroup(Activity host, ViewGroup anchor, ScrollDirection dir) {
        return false;
    }
    @Override
    protected final int getLayoutResId() {
        return 0;
    }
}
