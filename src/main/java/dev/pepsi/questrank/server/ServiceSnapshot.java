/*
 * Carries one published ranking with its epoch, publish revision and catalog revision, as compared
 * and handed out by the ranking service.
 */
package dev.pepsi.questrank.server;

import dev.pepsi.questrank.core.model.Ranking;

import java.util.Objects;

/**
 * snapshot ที่ publish แล้ว: epoch/rev/catalog_revision/ranking.
 */
public record ServiceSnapshot(long epoch, long rev, long catalogRevision, Ranking ranking) {
    public ServiceSnapshot {
        // Only the ranking needs a null check, because the three long components are primitives.
        Objects.requireNonNull(ranking, "ranking");
    }
}
