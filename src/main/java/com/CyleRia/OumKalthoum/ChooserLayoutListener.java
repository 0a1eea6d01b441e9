/*
 * Global layout listener on an ActivityChooserView: on each layout pass, when chooser.c() returns
 * true, it dismisses chooser.f() if the chooser is not shown, and otherwise shows chooser.f() and
 * calls subUiVisibilityChanged(true) on chooser.a when that is set.
 */
package com.CyleRia.OumKalthoum;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooser;

    ChooserLayoutListener(ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    // Keeps an open popup in step with the visibility of the chooser view.
    @Override
    public final void onGlobalLayout() {
        // When c() is false a layout pass does nothing.
        if (chooser.c()) {
            if (!chooser.isShown()) {
                chooser.f().dismiss();
            } else {
                chooser.f().show();
                if (chooser.a != null) {
                    chooser.a.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
