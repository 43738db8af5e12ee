package dev.pepsi.questrank.core.model;

import java.util.List;
import java.util.Objects;

/** Complete finalized ranking plus the computable-universe denominator used for display percentages. */
public record Ranking(long total, List<RankingEntry> entries) {
    /**
     * Same bound as RankingEntry so displayed percentages cannot overflow.
     */
    public Ranking {
        if (total < 0 || total > RankingEntry.MAX_SAFE_TOTAL)
            throw new IllegalArgumentException("invalid total: " + total + " (expected 0 <= total <= "
                    + RankingEntry.MAX_SAFE_TOTAL + ")");
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
    }
}
