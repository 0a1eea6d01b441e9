/*
 * Keeps one shared set of up to fifteen ad network objects in static fields, and steps through
 * fallback positions when a layout view is handed to attach. The dispatch methods forward an
 * activity's create, start and resume callbacks to whichever of those objects exist, in the same
 * first-to-fifteenth order, skipping nulls. attach advances a static fallback index and may pick a
 * network. It then marks that network active and owned by this manager, and swaps the given view
 * for the network's layout before attaching it. release puts the index back to 0 so the next
 * attach scans from the start, and because all this state is static, every instance and activity
 * shares it.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements ViewController {
    /**
     * Constant false; the pick inside attach's loop and the first argument of maxFallbackIndex
     * both test it.
     */
    private static final boolean debugEnabled = false;
    private static final boolean testMode = false;
    /**
     * Upper bound of the fallback scan in attach: with debugEnabled false this is max(0, 9) = 9,
     * and it would still be max(1, 9) = 9 if the flag were true.
     */
    private static final int maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
    private static int slotC = -1;
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1;
    private static int slotG = -1;
    private static int slotH = -1;
    private static int slotI = 0;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW = -1;
    private static int slotX2 = -1;
    private static int slotY = -1;
    private static int slotZ = -1;
    private static int slotUpperA = -1;
    private static int slotUpperB = -1;
    private static int slotUpperC = -1;
    private static int slotUpperD = -1;
    private static int slotUpperE = -1;
    private static int slotUpperF = -1;
    private static boolean slotUpperG = false;
    /**
     * Position of the last fallback step, shared by all instances since it is static; attach
     * raises it by one per call with a non-null view, and release sets it back to 0.
     */
    private static int currentFallbackIndex = 0;

    /**
     * Network objects start out null and stay null until created; of these fields, attach assigns
     * only seventhNetwork, creating it on first use, and being static they are shared by every
     * manager and every activity that calls the dispatch methods.
     */
    private static AdNetworkAlpha firstNetwork;
    private static AdNetworkBeta secondNetwork;

    private static AdNetworkGamma thirdNetwork;
    private static AdNetworkDelta fourthNetwork;
    private static DefaultPlaybackHook fifthNetwork;

    private static AdNetworkZeta sixthNetwork;
    private static LeadBoltNetwork seventhNetwork;

    private static AdNetworkTheta eighthNetwork;

    private static PluginStub ninthNetwork;

    private static AdNetworkKappa tenthNetwork;
    private static NullPlaybackHook eleventhNetwork;
    private static AdNetworkMu twelfthNetwork;

    private static NoOpPlayerHook thirteenthNetwork;

    private static DisabledFeature fourteenthNetwork;
    private static AdNetworkOmicron fifteenthNetwork;

    /**
     * Goes through all fifteen network fields in first-to-fifteenth order and copies each non-null
     * one into a local; it returns nothing and changes no state.
     */
    static void checkNetworksLoaded() {
        if (firstNetwork != null) {
            AdNetworkAlpha network = firstNetwork;
        }
        if (secondNetwork != null) {
            AdNetworkBeta network = secondNetwork;
        }
        if (thirdNetwork != null) {
            AdNetworkGamma network = thirdNetwork;
        }
        if (fourthNetwork != null) {
            AdNetworkDelta network = fourthNetwork;
        }
        if (fifthNetwork != null) {
            DefaultPlaybackHook network = fifthNetwork;
        }
        if (sixthNetwork != null) {
            AdNetworkZeta network = sixthNetwork;
        }
        if (seventhNetwork != null) {
            LeadBoltNetwork network = seventhNetwork;
        }
        if (eighthNetwork != null) {
            AdNetworkTheta network = eighthNetwork;
        }
        if (ninthNetwork != null) {
            PluginStub network = ninthNetwork;
        }
        if (tenthNetwork != null) {
            AdNetworkKappa network = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            NullPlaybackHook network = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            AdNetworkMu network = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            NoOpPlayerHook network = thirteenthNetwork;
        }
        if (fourteenthNetwork != null) {
            DisabledFeature network = fourteenthNetwork;
        }
        if (fifteenthNetwork != null) {
            AdNetworkOmicron network = fifteenthNetwork;
        }
    }

    /**
     * Same walk as checkNetworksLoaded over the same fifteen fields in the same order, again with
     * no result and no change of state.
     */
    static void checkNetworksReady() {
        if (firstNetwork != null) {
            AdNetworkAlpha network = firstNetwork;
        }
        if (secondNetwork != null) {
            AdNetworkBeta network = secondNetwork;
        }
        if (thirdNetwork != null) {
            AdNetworkGamma network = thirdNetwork;
        }
        if (fourthNetwork != null) {
            AdNetworkDelta network = fourthNetwork;
        }
        if (fifthNetwork != null) {
            DefaultPlaybackHook network = fifthNetwork;
        }
        if (sixthNetwork != null) {
            AdNetworkZeta network = sixthNetwork;
        }
        if (seventhNetwork != null) {
            LeadBoltNetwork network = seventhNetwork;
        }
        if (eighthNetwork != null) {
            AdNetworkTheta network = eighthNetwork;
        }
        if (ninthNetwork != null) {
            PluginStub network = ninthNetwork;
        }
        if (tenthNetwork != null) {
            AdNetworkKappa network = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            NullPlaybackHook network = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            AdNetworkMu network = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            NoOpPlayerHook network = thirteenthNetwork;
        }
        if (fourteenthNetwork != null) {
            DisabledFeature network = fourteenthNetwork;
        }
        if (fifteenthNetwork != null) {
            AdNetworkOmicron network = fifteenthNetwork;
        }
    }

    /**
     * Hands the activity's start event to each network that has been created, in fixed
     * first-to-fifteenth order; null fields are skipped, so a call before any network exists does
     * nothing, and a network created later does not receive earlier events.
     */
    static void dispatchActivityStart(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onActivityStart(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onActivityStart(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onActivityStart(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onActivityStart(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onActivityStart(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onActivityStart(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onActivityStart(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onActivityStart(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onActivityStart(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onActivityStart(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onActivityStart(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onActivityStart(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onActivityStart(activity);
        }
        if (fourteenthNetwork != null) {
            fourteenthNetwork.onActivityStart(activity);
        }
        if (fifteenthNetwork != null) {
            fifteenthNetwork.onActivityStart(activity);
        }
    }

    /**
     * Same fan-out as dispatchActivityStart, for the resume event, so each created network sees
     * resume in the same order as start.
     */
    static void dispatchActivityResume(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onActivityResume(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onActivityResume(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onActivityResume(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onActivityResume(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onActivityResume(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onActivityResume(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onActivityResume(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onActivityResume(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onActivityResume(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onActivityResume(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onActivityResume(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onActivityResume(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onActivityResume(activity);
        }
        if (fourteenthNetwork != null) {
            fourteenthNetwork.onActivityResume(activity);
        }
        if (fifteenthNetwork != null) {
            fifteenthNetwork.onActivityResume(activity);
        }
    }

    /**
     * Same fan-out for the create event; a network only gets it if it already exists when this
     * runs, since nothing is replayed later.
     */
    static void dispatchActivityCreate(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onActivityCreate(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onActivityCreate(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onActivityCreate(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onActivityCreate(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onActivityCreate(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onActivityCreate(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onActivityCreate(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onActivityCreate(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onActivityCreate(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onActivityCreate(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onActivityCreate(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onActivityCreate(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onActivityCreate(activity);
        }
        if (fourteenthNetwork != null) {
            fourteenthNetwork.onActivityCreate(activity);
        }
        if (fifteenthNetwork != null) {
            fifteenthNetwork.onActivityCreate(activity);
        }
    }

    /**
     * Sets the shared fallback index back to 0, so the next attach starts its scan at position 1
     * again; network objects and their active flags are left as they are.
     */
    @Override
    public final void release() {
        String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        currentFallbackIndex = 0;
    }

    /**
     * Moves one step along the fallback order and, if a network is picked, puts that network's own
     * layout in place of layoutView and attaches it to the activity.
     */
    @Override
    public final void attach(Activity activity, View layoutView) {
        // A null layoutView makes the call do nothing, leaving the fallback index untouched.
        if (layoutView != null) {
            AdNetwork network = null;
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
            // The stored index is raised before the scan and kept even when nothing is picked:
            // from 0 the first call stores 1 and scans 1 to 9, the next stores 2 and scans 2 to 9,
            // and once it has reached 9 the next call stores 10 and the loop body does not run.
            int i = currentFallbackIndex + 1;
            currentFallbackIndex = i;
            // Only the LeadBolt network can be chosen, and only in debug builds.
            while (i <= maxFallbackIndex) {
                if (debugEnabled && i == -1) {
                    // The chosen position becomes the stored index, so the next call continues
                    // after it.
                    currentFallbackIndex = i;
                    // Created lazily once and reused on later picks, so repeated attach calls
                    // share one instance.
                    if (seventhNetwork == null) {
                        seventhNetwork = new LeadBoltNetwork();
                    }
                    network = seventhNetwork;
                    String chosenMessage = "chose LeadBolt, index: " + i;
                    break;
                }
                i++;
            }
            // Owner and active flag are set before the view swap, so they hold even if no
            // replacement view is produced below.
            if (network != null) {
                network.owner = this;
                network.active = true;
            }
            if (network != null) {
                // replaceView receives the original view and the network's layout resource id;
                // when it returns null, network.attach is skipped.
                View customView = ViewUtils.replaceView(layoutView, network.getLayoutResId());
                if (customView != null) {
                    network.attach(activity, customView);
                }
            }
        }
    }

    static void noOpHook() {
    }
}
