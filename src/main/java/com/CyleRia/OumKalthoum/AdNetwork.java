/*
 * Template for an ad network: subclasses report whether they are available, which views they take
 * and how to fill a ViewGroup, and attach chains those three checks. owner and active are
 * package-level state that the choosing manager sets, and the lifecycle hooks do nothing unless a
 * subclass overrides them.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad networks that AdFallbackManager picks from: a network shows its ad in the view
 * it is attached to when it is available and supports that view, and hears the activity
 * lifecycle.
 */
public abstract class AdNetwork {
    /** The manager that chose this network. */
    ViewController owner;
    /** True once the network has been chosen. */
    boolean active;

    protected abstract boolean isAvailable();

    protected abstract boolean isViewSupported(Activity activity, View view);

    public abstract boolean showInGroup(Activity activity, ViewGroup group, ScrollDirection scrollDirection);

    protected abstract int getLayoutResId();

    /**
     * Shows the ad in the given view, which holds the network's layout.
     */
    public boolean attach(Activity activity, View view) {
        // Checks in order and stops at the first false, so showInGroup and the cast to ViewGroup
        // run only once the network is available and accepts the view; it always passes
        // ScrollDirection.NONE.
        return isAvailable() && isViewSupported(activity, view)
                && showInGroup(activity, (ViewGroup) view, ScrollDirection.NONE);
    }

    public void onActivityCreate(Activity activity) {
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }
}
