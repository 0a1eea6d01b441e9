// Stand-in for an outside ad network's adapter that no registry serves: it is never available
// and shows no ad.
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad network stand-in that shows no ad.
 */
public final class AdNetworkGamma extends AdNetwork {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean isViewSupported(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup group, ScrollDirection scrollDirection) {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return 0;
    }
}
