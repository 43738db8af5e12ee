/*
 * Checks that `CatalogFingerprint`, `DisplaySignature` and `ConfigRevision` ignore the order of
 * their inputs but change with any field that matters. Each comparison sets one computed value
 * against its input reordered and against copies where one value differs.
 */
package dev.pepsi.questrank.core.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import dev.pepsi.questrank.config.ConfigRevision;
import dev.pepsi.questrank.core.catalog.CatalogEntry;
import dev.pepsi.questrank.core.model.MemberInfo;
import dev.pepsi.questrank.core.model.ParticipantKind;
import dev.pepsi.questrank.core.model.Ranking;
import dev.pepsi.questrank.core.model.RankingEntry;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SignatureTest {
    /**
     * The two members differ in their third flag, which the display check flips for Alex.
     */
    private static final MemberInfo ALEX = new MemberInfo(new UUID(1, 1), "Alex", true);
    private static final MemberInfo STEVE = new MemberInfo(new UUID(1, 2), "Steve", false);

    private static RankingEntry entry(long id, String name, long completed, MemberInfo... members) {
        return new RankingEntry(new UUID(0, id), ParticipantKind.PARTY, name, 0, completed, 5, List.of(members));
    }

    @Test
    void orderDoesNotChangeARevisionButARealChangeDoes() {
        CatalogEntry one = new CatalogEntry(1, 1, false, Set.of("a", "b"));
        CatalogEntry two = new CatalogEntry(2, 1, true, Set.of());
        long catalog = CatalogFingerprint.compute(1, 2, List.of(one, two));
        // Reversing the entries leaves the fingerprint alone. Changing the second argument, a
        // chapter's flag, or splitting tags differently changes it: {"a", "b"} and {"ab"} hash
        // apart.
        assertEquals(catalog, CatalogFingerprint.compute(1, 2, List.of(two, one)));
        assertNotEquals(catalog, CatalogFingerprint.compute(1, 3, List.of(one, two)));
        assertNotEquals(catalog, CatalogFingerprint.compute(1, 2, List.of(one, new CatalogEntry(2, 1, false, Set.of()))));
        assertNotEquals(catalog, CatalogFingerprint.compute(1, 2, List.of(new CatalogEntry(1, 1, false, Set.of("ab")), two)));

        long display = DisplaySignature.compute(1, new Ranking(5, List.of(entry(1, "B", 2, ALEX, STEVE), entry(2, "K", 1))));
        // Both the entry order and the member order within a party are ignored; the first argument
        // and a member's flag are not.
        assertEquals(display, DisplaySignature.compute(1, new Ranking(5, List.of(entry(2, "K", 1), entry(1, "B", 2, STEVE, ALEX)))));
        assertNotEquals(display, DisplaySignature.compute(2, new Ranking(5, List.of(entry(1, "B", 2, ALEX, STEVE), entry(2, "K", 1)))));
        MemberInfo alexOffline = new MemberInfo(ALEX.id(), "Alex", false);
        assertNotEquals(display, DisplaySignature.compute(1, new Ranking(5, List.of(entry(1, "B", 2, alexOffline, STEVE), entry(2, "K", 1)))));

        long config = ConfigRevision.of(List.of("b", "a", "a"));
        // The tag list acts as a set: order and the repeated "a" don't matter. "ab" stays distinct
        // from "a" plus "b".
        assertEquals(config, ConfigRevision.of(List.of("a", "b")));
        assertNotEquals(config, ConfigRevision.of(List.of("a")));
        assertNotEquals(ConfigRevision.of(List.of("ab")), ConfigRevision.of(List.of("a", "b")));
    }
}
