/*
 * A quest row from the catalog, with a frozen copy of its tags.
 */
package dev.pepsi.questrank.core.catalog;

import java.util.Objects;
import java.util.Set;

public record CatalogEntry(long questId, long chapterId, boolean chapterAlwaysInvisible, Set<String> tags) {
    public CatalogEntry {
        // Set.copyOf rejects null tags and detaches the set from the caller's collection.
        tags = Set.copyOf(Objects.requireNonNull(tags, "tags"));
    }
}
