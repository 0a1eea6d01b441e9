/*
 * Ranks share targets by usage history. Each target's weight is reset, then raised by history
 * entries for its package, and the list is sorted in place by the targets' own ordering.
 */
package com.CyleRia.OumKalthoum;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ShareTargetRanker
    implements ListPairCallback
{

    private ShareTargetRanker(ChooserHistoryModel model)
    {
        owner = model;
        scores = new HashMap();
    }

    ShareTargetRanker(ChooserHistoryModel model, byte ignored)
    {
        this(model);
    }

    // Weights each target by its history entries, newest first, with a decaying factor.
    @Override
    public final void onResult(List targets, List history)
    {
        Map map = scores;
        map.clear();
        int count = targets.size();
        for (int k = 0; k < count; k++)
        {
            WeightedResolveInfo target = (WeightedResolveInfo)targets.get(k);
            target.weight = 0.0F;
            // Targets are keyed by package name, so a later target with the same package replaces
            // an earlier one in the map, and only the later one gains weight.
            map.put(target.resolveInfo.activityInfo.packageName, target);
        }

        int i = history.size() - 1;
        float f = 1.0F;
        while (i >= 0) 
        {
            ActivityWeight entry = (ActivityWeight)history.get(i);
            WeightedResolveInfo match = (WeightedResolveInfo)map.get(entry.activity.getPackageName());
            if (match != null)
            {
                match.weight = match.weight + f * entry.weight;
                // The factor shrinks only on a match. For example, three matching entries taken
                // from the end of history add their weights times 1, 0.95 and 0.9025.
                f *= 0.95F;
            }
            i--;
        }
        Collections.sort(targets);
    }

    final ChooserHistoryModel owner;
    private final Map scores;
}
