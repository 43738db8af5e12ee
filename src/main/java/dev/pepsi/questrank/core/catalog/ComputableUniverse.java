/*
 * Picks which quest ids count toward the score denominator. The pick is made once, from a policy
 * and a catalog snapshot, and then frozen. RankingCalculator later uses size() as every entry's
 * total and contains() to filter each participant's completions.
 */
package dev.pepsi.questrank.core.catalog;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/** Frozen score denominator: all non-always-invisible quests whose tags miss the policy exclusions. */
public final class ComputableUniverse {
    /**
     * Immutable, so the denominator cannot shift after computation.
     */
    private final Set<Long> questIds;

    private ComputableUniverse(Set<Long> questIds) {
        this.questIds = Set.copyOf(questIds);
    }

    /**
     * For catalog [q1 untagged, q2 tagged "questrank:excluded", q3 in an always-invisible chapter]
     * under the default policy, only q1 is kept and size() is 1. An empty catalog gives size 0.
     */
    public static ComputableUniverse compute(RankingPolicy policy, Collection<CatalogEntry> quests) {
        Objects.requireNonNull(policy, "policy");
        Objects.requireNonNull(quests, "quests");
        var seen = new HashSet<Long>();
        var selected = new HashSet<Long>();
        for (var quest : quests) {
            Objects.requireNonNull(quest, "quest");
            // The duplicate check runs before the invisibility skip, so a repeated id throws even
            // when both copies are invisible.
            if (!seen.add(quest.questId()))
                throw new IllegalArgumentException("duplicate quest id: " + quest.questId());
            if (quest.chapterAlwaysInvisible()) continue;
            // A quest with no tags is always disjoint, so it is kept. With an empty exclusion set,
            // every visible quest is kept.
            if (Collections.disjoint(quest.tags(), policy.excludedTags())) selected.add(quest.questId());
        }
        return new ComputableUniverse(selected);
    }

    public long size() {
        return questIds.size();
    }

    public boolean contains(long questId) {
        return questIds.contains(questId);
    }
}
