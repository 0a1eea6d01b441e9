// Base of the stand-ins for the outside ad networks' adapters that no registry serves: never available,
// showing no ad.
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * What every ad network stand-in does: it is never available and shows no ad.
 */
abstract class UnavailableAdNetwork extends AdNetwork {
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
