// Stand-in for an outside ad network's adapter that no registry serves: it is never available
// and shows no ad.
package com.CyleRia.OumKalthoum;

/**
 * Ad network stand-in that shows no ad.
 */
public final class LeadBoltNetwork extends UnavailableAdNetwork {
}
