/*
 * Holds a view only through a weak reference, along with an animation. When run, it starts that
 * animation on the view if the view is still reachable and not GONE.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/** Starts a deferred animation on a view without holding a strong view reference. */
final class DelayedAnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View view, Animation animation) {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) viewRef.get();
        Animation anim = animation;
        // A collected view, a null animation or a GONE view each skip the start, so a late run has
        // no effect.
        if (view != null && anim != null && (view.getVisibility() != View.GONE)) {
            view.startAnimation(anim);
        }
    }
}
