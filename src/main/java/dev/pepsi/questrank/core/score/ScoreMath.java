package dev.pepsi.questrank.core.score;

import dev.pepsi.questrank.core.model.RankingEntry;

import java.util.OptionalInt;

public final class ScoreMath {
    private ScoreMath() {
    }

    /**
     * Rounds to the nearest whole percent, with halves rounding up. It rejects total 0, which has
     * no defined percentage.
     */
    public static int percentage(long completed, long total) {
        validate(completed, total);
        if (total == 0) throw new IllegalArgumentException("percentage requires total > 0; use displayed(...) for total == 0");
        return halfUpPercentage(completed, total);
    }

    /**
     * Same rounding, but returns empty for total 0 so callers can show a placeholder instead of
     * failing.
     */
    public static OptionalInt displayed(long completed, long total) {
        validate(completed, total);
        return total == 0 ? OptionalInt.empty() : OptionalInt.of(halfUpPercentage(completed, total));
    }

    /**
     * floor((200c + t) / 2t) equals floor(100c/t + 0.5). For c=1, t=8: 208/16 = 13, so 12.5 rounds
     * up. For c=1, t=3: 203/6 = 33. For c=t the result is exactly 100.
     */
    private static int halfUpPercentage(long completed, long total) {
        return (int) Math.floorDiv(
                200L * completed + total,
                2L * total);
    }

    /**
     * Applies the same bounds as RankingEntry, which also keeps 200·completed + total within a
     * long.
     */
    private static void validate(long completed, long total) {
        if (completed < 0 || total < 0 || completed > total || total > RankingEntry.MAX_SAFE_TOTAL)
            throw new IllegalArgumentException("invalid score: completed=" + completed + ", total=" + total
                    + " (expected 0 <= completed <= total <= " + RankingEntry.MAX_SAFE_TOTAL + ")");
    }
}
