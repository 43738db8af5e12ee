package dev.pepsi.questrank.integration.ftb;

import dev.pepsi.questrank.core.catalog.CatalogEntry;

import java.util.List;
import java.util.Objects;

/** One-pass FTB catalog; {@code identity} is a substitute owner identity, not a true revision. */
public record FtbCatalog(long identity, List<CatalogEntry> entries) {
    /**
     * The entries list is copied into an unmodifiable list, so later changes to the caller's list
     * do not reach the record; a null list throws.
     */
    public FtbCatalog {
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
    }
}
