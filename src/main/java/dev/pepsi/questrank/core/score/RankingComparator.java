/*
 * Orders ranking entries best first, as a strict total order. The order goes by completion ratio,
 * then raw completed count, then name (case-folded, then exact), then UUID. Two distinct entries
 * compare equal only if all of these match.
 */
package dev.pepsi.questrank.core.score;

import dev.pepsi.questrank.core.model.RankingEntry;

import java.util.Comparator;
import java.util.Locale;

/** Deterministic ranking order, independent of locale and platform string collation. */
public final class RankingComparator implements Comparator<RankingEntry> {
    public static final RankingComparator INSTANCE = new RankingComparator();

    private RankingComparator() {
    }

    @Override
    public int compare(RankingEntry a, RankingEntry b) {
        int byRatio = compareRatios(a, b);
        if (byRatio != 0) return byRatio;

        // Equal ratios rank the larger count first, so 2/4 precedes 1/2.
        int byCompleted = Long.compare(b.completed(), a.completed());
        if (byCompleted != 0) return byCompleted;

        // Locale.ROOT keeps case folding the same on every server locale. "alice" and "Alice" tie
        // here and are separated on the next line.
        int byNormalizedName = a.name().toLowerCase(Locale.ROOT).compareTo(b.name().toLowerCase(Locale.ROOT));
        if (byNormalizedName != 0) return byNormalizedName;

        int byExactName = a.name().compareTo(b.name());
        if (byExactName != 0) return byExactName;

        // The UUID is the last tie-break, so entries with identical scores and names still sort
        // the same way every time.
        return a.id().compareTo(b.id());
    }

    private static int compareRatios(RankingEntry a, RankingEntry b) {
        // A zero total is treated as 0/1, so such entries compare as a 0% ratio without dividing
        // by zero.
        long totalA = a.total() == 0 ? 1 : a.total();
        long completedA = a.total() == 0 ? 0 : a.completed();
        long totalB = b.total() == 0 ? 1 : b.total();
        long completedB = b.total() == 0 ? 0 : b.completed();
        // completedA / totalA ? completedB / totalB, with positive denominators.
        return Long.compare(completedB * totalA, completedA * totalB);
    }
}
