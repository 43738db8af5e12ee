/*
 * Hashes everything that shapes the computable universe into one 64-bit catalog revision: a file
 * identity, the config revision and each quest's id, chapter, invisibility flag and tags. Entries
 * and tags are sorted first, so the result does not depend on collection iteration order. This
 * revision is the catalogRevision input that DisplaySignature mixes into its own hash.
 */
package dev.pepsi.questrank.core.signature;

import dev.pepsi.questrank.core.catalog.CatalogEntry;
import dev.pepsi.questrank.core.util.Fnv1a64;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Stable catalog revision over the file identity, the config revision and the quest entries. */
public final class CatalogFingerprint {
    /**
     * Each hash kind starts with its own leading tag: 1 here, 2 for display and 3 for config. This
     * keeps the three kinds of input apart.
     */
    private static final int DOMAIN_TAG = 1;

    private CatalogFingerprint() {
    }

    public static long compute(long fileIdentity, long configRevision, Collection<CatalogEntry> quests) {
        Objects.requireNonNull(quests, "quests");
        // Null entries are rejected while copying, so the caller's collection is never sorted in
        // place.
        var sorted = new ArrayList<CatalogEntry>(quests.size());
        for (var quest : quests) sorted.add(Objects.requireNonNull(quest, "quest"));
        // Duplicate quest ids are not rejected here. The full comparison below still orders such
        // entries deterministically.
        sorted.sort(CatalogFingerprint::compareEntries);

        var hash = new Fnv1a64();
        hash.putByte(DOMAIN_TAG);
        hash.putLong(fileIdentity);
        hash.putLong(configRevision);
        // The entry count, and the tag count per entry below, delimit the variable-length sections
        // so adjacent lists cannot run into each other.
        hash.putInt(sorted.size());
        for (var quest : sorted) {
            hash.putLong(quest.questId());
            hash.putLong(quest.chapterId());
            hash.putBoolean(quest.chapterAlwaysInvisible());
            // Tag sets have no fixed iteration order, so they are sorted before hashing.
            var tags = sortedTags(quest.tags());
            hash.putInt(tags.size());
            for (var tag : tags) hash.putString(tag);
        }
        return hash.value();
    }

    /**
     * Compares every hashed field: id, chapter, invisibility flag, then the sorted tags. Entries
     * that differ in any hashed field therefore never tie, and the sort is reproducible.
     */
    private static int compareEntries(CatalogEntry a, CatalogEntry b) {
        int result = Long.compare(a.questId(), b.questId());
        if (result != 0) return result;
        result = Long.compare(a.chapterId(), b.chapterId());
        if (result != 0) return result;
        result = Boolean.compare(a.chapterAlwaysInvisible(), b.chapterAlwaysInvisible());
        if (result != 0) return result;

        var tagsA = sortedTags(a.tags());
        var tagsB = sortedTags(b.tags());
        // Tag lists are compared element by element, and a shorter list that is a prefix of a
        // longer one sorts first: [a] before [a, b].
        int shared = Math.min(tagsA.size(), tagsB.size());
        for (int i = 0; i < shared; i++) {
            result = tagsA.get(i).compareTo(tagsB.get(i));
            if (result != 0) return result;
        }
        return Integer.compare(tagsA.size(), tagsB.size());
    }

    private static List<String> sortedTags(Set<String> tags) {
        var sorted = new ArrayList<>(tags);
        sorted.sort(Comparator.naturalOrder());
        return sorted;
    }
}
