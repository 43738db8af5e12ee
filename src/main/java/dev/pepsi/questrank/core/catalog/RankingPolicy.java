/*
 * Holds the excluded tags used to select the computable universe, frozen on construction.
 */
package dev.pepsi.questrank.core.catalog;

import java.util.Objects;
import java.util.Set;

/** Normalized scoring policy kept separate from empirical universe data. */
public record RankingPolicy(Set<String> excludedTags) {
    public static final String DEFAULT_EXCLUDED_TAG = "questrank:excluded";

    public RankingPolicy {
        // The copy rejects null tags and stops later changes by the caller from leaking in.
        excludedTags = Set.copyOf(Objects.requireNonNull(excludedTags, "excludedTags"));
    }

    public static RankingPolicy defaultPolicy() {
        return new RankingPolicy(Set.of(DEFAULT_EXCLUDED_TAG));
    }
}
