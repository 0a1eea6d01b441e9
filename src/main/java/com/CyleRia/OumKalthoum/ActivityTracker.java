/*
 * Static hub that the album screens feed with their lifecycle calls. Creation pushes the screen
 * onto a shared stack and hands its layout to one shared AdFallbackManager. Start and resume go to
 * that manager's static dispatchers, and destroy pops the screen and releases the manager. The
 * stack and the controller live as long as the process and are shared by every screen.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Hears every lifecycle step of the album screens, keeps the stack of live screens and joins
 * them to the ad fallback manager, which gets each screen's contentLayout.
 */
public final class ActivityTracker {
    /**
     * Kept in creation order; screens are added on create and removed only on destroy or
     * clearStack, so a screen that is never destroyed stays referenced here.
     */
    private static final ArrayList<Activity> stack = new ArrayList<Activity>();
    /**
     * One controller for all screens: attach and release act on this single instance, whichever
     * activity calls.
     */
    private static final ViewController adController = new AdFallbackManager();

    private ActivityTracker() {
    }

    /** Called at the end of onCreate with the layout that an ad may take. */
    public static void onActivityCreated(Activity activity, LinearLayout contentLayout) {
        // The screen is tracked first, so it is already on the stack when the ad code runs.
        stack.add(activity);
        AdFallbackManager.dispatchActivityCreate(activity);
        adController.attach(activity, contentLayout);
    }

    public static void onActivityStarted(Activity activity) {
        AdFallbackManager.dispatchActivityStart(activity);
    }

    public static void onActivityResumed(Activity activity) {
        AdFallbackManager.dispatchActivityResume(activity);
    }

    public static void onActivityPaused(Activity activity) {
    }

    public static void onActivityStopped(Activity activity) {
    }

    public static void onActivityRestarted() {
    }

    public static void onActivityBackPressed(Activity activity) {
    }

    public static void onActivityDestroyed(Activity activity) {
        // An Activity compares by identity, so only this exact instance is removed; a screen that
        // isn't on the stack leaves it unchanged.
        stack.remove(activity);
        adController.release();
    }

    /** Forgets the tracked screens, before ActivityLauncher starts another one. */
    public static void clearStack() {
        stack.clear();
    }

    /** Runs an action that the caller asks for, such as starting an activity. */
    public static void execute(Activity caller, Runnable action) {
        // Runs at once on the calling thread; caller is not read.
        action.run();
    }
}
