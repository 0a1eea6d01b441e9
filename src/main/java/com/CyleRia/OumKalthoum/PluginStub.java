/*
 * An ad network that offers nothing: it reports itself unavailable, supports no view, shows
 * nothing in any group and returns 0 as its layout resource id.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class PluginStub extends AdNetwork {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean isViewSupported(final Activity activity, final View appView) {
        return false;
    }

    @Override
    public final boolean showInGroup(final Activity activity, final ViewGroup targetAppView, final ScrollDirection scrollDirection) {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return 0;
    }
}
