/*
 * Checks which catalog entries `ComputableUniverse.compute` keeps under a policy, and that it
 * rejects duplicate quest ids.
 */
package dev.pepsi.questrank.core.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ComputableUniverseTest {
    @Test
    void universeLeavesOutInvisibleChaptersAndExcludedTagsAndRejectsDuplicates() {
        // Quest 2 has the exact excluded tag and quest 3 sits in a chapter flagged true, so both
        // drop out. Quest 4's tag differs only in case and still counts, which shows the match is
        // case-sensitive.
        List<CatalogEntry> quests = List.of(
                new CatalogEntry(1, 1, false, Set.of()),
                new CatalogEntry(2, 1, false, Set.of("questrank:excluded", "x")),
                new CatalogEntry(3, 2, true, Set.of()),
                new CatalogEntry(4, 1, false, Set.of("Questrank:Excluded")));
        ComputableUniverse universe = ComputableUniverse.compute(RankingPolicy.defaultPolicy(), quests);
        assertEquals(2, universe.size());
        assertTrue(universe.contains(1) && universe.contains(4));
        assertFalse(universe.contains(2) || universe.contains(3));
        // An empty tag set keeps 1, 2 and 4; quest 3 stays out because of its chapter.
        assertEquals(3, ComputableUniverse.compute(new RankingPolicy(Set.of()), quests).size());

        List<CatalogEntry> duplicate = List.of(new CatalogEntry(1, 1, true, Set.of()), new CatalogEntry(1, 2, true, Set.of()));
        // Both duplicates would be dropped for their chapter, yet the call still throws, so the
        // duplicate check does not depend on filtering.
        assertThrows(IllegalArgumentException.class, () -> ComputableUniverse.compute(RankingPolicy.defaultPolicy(), duplicate));
    }
}
