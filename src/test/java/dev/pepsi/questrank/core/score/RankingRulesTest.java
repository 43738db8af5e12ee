/*
 * Tests scoring: `RankingCalculator` counts each participant's completions against a four-quest
 * universe, `RankingComparator` fixes the order of the entries, and `ScoreMath` turns counts into
 * rounded percentages.
 */
package dev.pepsi.questrank.core.score;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.pepsi.questrank.core.catalog.CatalogEntry;
import dev.pepsi.questrank.core.catalog.ComputableUniverse;
import dev.pepsi.questrank.core.catalog.RankingPolicy;
import dev.pepsi.questrank.core.model.ParticipantData;
import dev.pepsi.questrank.core.model.ParticipantKind;
import dev.pepsi.questrank.core.model.Ranking;
import dev.pepsi.questrank.core.model.RankingEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RankingRulesTest {
    private static final ComputableUniverse UNIVERSE = ComputableUniverse.compute(RankingPolicy.defaultPolicy(),
            List.of(new CatalogEntry(1, 1, false, Set.of()), new CatalogEntry(2, 1, false, Set.of()),
                    new CatalogEntry(3, 1, false, Set.of()), new CatalogEntry(4, 1, false, Set.of())));

    private static ParticipantData participant(long id, String name, Long... done) {
        return new ParticipantData(new UUID(0, id), ParticipantKind.PLAYER, name, 0, Set.of(done), List.of());
    }

    private static RankingEntry entry(long id, String name, long completed, long total) {
        return new RankingEntry(new UUID(0, id), ParticipantKind.PLAYER, name, 0, completed, total, List.of());
    }

    @Test
    void calculatorCountsOnlyUniverseQuestsAndRejectsDuplicateParticipants() {
        // Kai's ids 99 to 101 lie outside the universe and are ignored, leaving 2 of 4 ahead of
        // Mira's 1.
        Ranking ranking = RankingCalculator.compute(UNIVERSE, List.of(
                participant(1, "Mira", 1L), participant(2, "Kai", 1L, 2L, 99L, 100L, 101L)));
        assertEquals(4, ranking.total());
        assertEquals(List.of("Kai", "Mira"), ranking.entries().stream().map(RankingEntry::name).toList());
        assertEquals(2, ranking.entries().get(0).completed());
        // Two participants with the same UUID are rejected, even with different names.
        assertThrows(IllegalArgumentException.class, () -> RankingCalculator.compute(UNIVERSE,
                List.of(participant(1, "Mira"), participant(1, "Kai"))));
    }

    @Test
    void comparatorOrdersByRatioThenCompletedThenNameThenId() {
        // 2/3 leads. 4/8 and 1/2 tie at one half, and more completed comes first. The 1/4 group
        // shows names compared case-insensitively first (alpha before Beta), then case-sensitively
        // before ids (Beta id 6 before beta id 5), then by id (5 before 7). The 0/0 entry comes
        // last.
        List<RankingEntry> expected = List.of(
                entry(1, "z", 2, 3),
                entry(2, "y", 4, 8),
                entry(3, "x", 1, 2),
                entry(4, "alpha", 1, 4),
                entry(6, "Beta", 1, 4),
                entry(5, "beta", 1, 4),
                entry(7, "beta", 1, 4),
                entry(8, "a", 0, 0));
        List<RankingEntry> sorted = new ArrayList<>(expected);
        // The input is reversed so that the sort has to reorder every entry.
        Collections.reverse(sorted);
        sorted.sort(RankingComparator.INSTANCE);
        assertEquals(expected, sorted);
    }

    @Test
    void percentagesRoundHalfUpAndAZeroTotalHasNone() {
        // 1/8 = 12.5 rounds up to 13, 2/3 ≈ 66.7 gives 67, and 1/3 ≈ 33.3 gives 33.
        assertEquals(13, ScoreMath.percentage(1, 8));
        assertEquals(67, ScoreMath.percentage(2, 3));
        assertEquals(33, ScoreMath.percentage(1, 3));
        // With a zero total there is no displayed percentage, while `percentage` itself rejects
        // it; completed above total is rejected as well.
        assertEquals(OptionalInt.empty(), ScoreMath.displayed(0, 0));
        assertThrows(IllegalArgumentException.class, () -> ScoreMath.percentage(0, 0));
        assertThrows(IllegalArgumentException.class, () -> ScoreMath.displayed(3, 2));
    }
}
