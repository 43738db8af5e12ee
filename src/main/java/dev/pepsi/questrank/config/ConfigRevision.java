package dev.pepsi.questrank.config;

import dev.pepsi.questrank.core.util.Fnv1a64;

import java.util.Collection;
import java.util.Objects;
import java.util.TreeSet;

/** Deterministic revision of config inputs that affect the computable universe. */
public final class ConfigRevision {
    /**
     * Distinct from the catalog and display signature tags, so equal payloads in different hashes
     * still differ.
     */
    private static final int DOMAIN_TAG = 3;

    private ConfigRevision() {
    }

    /** Sorts naturally and deduplicates by raw string value; the empty list is itself a valid input. */
    public static long of(Collection<String> excludedTags) {
        Objects.requireNonNull(excludedTags, "excludedTags");
        var canonical = new TreeSet<String>();
        // A TreeSet makes input order and duplicates irrelevant; a null tag fails here rather than
        // hashing.
        for (var tag : excludedTags) canonical.add(Objects.requireNonNull(tag, "tag"));

        var hash = new Fnv1a64();
        hash.putByte(DOMAIN_TAG);
        // Counting first keeps tag boundaries unambiguous with the per-string encoding.
        hash.putInt(canonical.size());
        for (var tag : canonical) hash.putString(tag);
        return hash.value();
    }
}
