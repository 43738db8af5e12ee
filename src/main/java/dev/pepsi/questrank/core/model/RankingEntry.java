/*
 * The constructor enforces 0 ≤ completed ≤ total ≤ MAX_SAFE_TOTAL. Every RankingEntry therefore
 * carries operands that RankingComparator's cross-multiplication and ScoreMath's arithmetic can
 * use without overflowing a long.
 */
package dev.pepsi.questrank.core.model;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/** Final presentation row; out-of-universe completions never move completed above total. */
public record RankingEntry(
        UUID id,
        ParticipantKind kind,
        String name,
        int color,
        long completed,
        long total,
        List<MemberInfo> members) {
    /**
     * The square of this value, 9,223,372,030,926,249,001, is still below Long.MAX_VALUE. So
     * completed × total products of two bounded values fit in a long.
     */
    public static final long MAX_SAFE_TOTAL = 3_037_000_499L;

    public RankingEntry {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(name, "name");
        members = List.copyOf(Objects.requireNonNull(members, "members"));
        if (completed < 0 || total < 0 || completed > total || total > MAX_SAFE_TOTAL)
            throw new IllegalArgumentException("invalid score: completed=" + completed + ", total=" + total
                    + " (expected 0 <= completed <= total <= " + MAX_SAFE_TOTAL + ")");
    }
}
