/*
 * Exposes the excluded-tag list from the NeoForge config and derives the scoring inputs from it.
 * The static block registers one list setting and builds SPEC. Each accessor reads the live value,
 * so a ranking policy and a config revision obtained in the same reload see the same tags.
 */
package dev.pepsi.questrank.config;

import dev.pepsi.questrank.core.catalog.RankingPolicy;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

/** NeoForge config adapter; ranking policy and config revision are derived from the current values. */
public final class QuestRankConfig {
    public static final String DEFAULT_EXCLUDED_TAG = "questrank:excluded";
    public static final ModConfigSpec SPEC;

    /**
     * Handle to the "excluded_tags" list. Its validator accepts only non-blank strings; an empty
     * list is allowed and means nothing is excluded.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_TAGS;

    static {
        var builder = new ModConfigSpec.Builder();
        // The default list holds only DEFAULT_EXCLUDED_TAG, so a fresh config already excludes
        // quests carrying that tag.
        EXCLUDED_TAGS = builder
                .comment(
                        "Quest tags excluded from the computable universe.",
                        "Exact, case-sensitive membership; the empty list disables exclusions.")
                .defineListAllowEmpty(
                        "excluded_tags",
                        List.of(DEFAULT_EXCLUDED_TAG),
                        () -> DEFAULT_EXCLUDED_TAG,
                        entry -> entry instanceof String tag && !tag.isBlank());
        SPEC = builder.build();
    }

    private QuestRankConfig() {
    }

    /**
     * Copies the configured list into an insertion-ordered set. Repeated entries collapse to one,
     * and config order is kept, so ["b","a","b"] yields {b, a}. The result is read-only.
     */
    public static Set<String> excludedTags() {
        var value = EXCLUDED_TAGS.get();
        var tags = new LinkedHashSet<String>();
        for (var tag : value) tags.add(Objects.requireNonNull(tag, "tag"));
        return Collections.unmodifiableSet(tags);
    }

    public static RankingPolicy rankingPolicy() {
        return new RankingPolicy(excludedTags());
    }

    /**
     * ConfigRevision sorts the tags before hashing, so reordering the config list leaves this
     * value unchanged.
     */
    public static long configRevision() {
        return ConfigRevision.of(excludedTags());
    }
}
